import java.io.File;

public class ENVTest {
	public static void main(String[] args){
		String installPath = System.getenv("SZ_OSCAR_HOME");
		String installPath1 = System.getenv("SZ_CLUSTER_HOME");
		System.out.println(installPath);
		System.out.println(installPath1);
		String s = ".";
		File f = new File(s);
		System.out.println(f.getAbsolutePath());
		String s1 = f.getAbsolutePath();
		// Drops the last path segment; for "/opt/app/." this gives "/opt/app", the working
		// directory itself.
		s1 = s1.substring(0, s1.lastIndexOf(File.separatorChar));
		new File("..\\" + f.getAbsolutePath());
		System.out.println(s1);
		
		// Prints the JVM working directory, which the lines above also resolve.
		System.out.println(System.getProperty("user.dir"));
		
	}
}
