/*
 * Prints two environment variables and three ways of naming the current working directory.
 */
import java.io.File;

public class ENVTest {
	public static void main(String[] args){
		String oscarHome = System.getenv("SZ_OSCAR_HOME");
		String clusterHome = System.getenv("SZ_CLUSTER_HOME");
		System.out.println(oscarHome);
		System.out.println(clusterHome);
		File f = new File(".");
		System.out.println(f.getAbsolutePath());
		String workingDir = f.getAbsolutePath();
		// The absolute path of "." ends in a separator and a dot, so "/opt/app/." becomes
		// "/opt/app", the directory itself.
		workingDir = workingDir.substring(0, workingDir.lastIndexOf(File.separatorChar));
		System.out.println(workingDir);
		
		System.out.println(System.getProperty("user.dir"));
		
	}
}
