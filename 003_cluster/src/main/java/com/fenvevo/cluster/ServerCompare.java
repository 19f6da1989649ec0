package com.fenvevo.cluster;

import com.fenvevo.cluster.util.ServerUrl;

import java.util.Comparator;

public class ServerCompare implements Comparator<ServerUrl> {

   /**
    * 1 if server1 > server2 0 if server1 = server2 -1 if server1 < server2
    * (compared by host, then by port)
    */
   public int compare(ServerUrl server1, ServerUrl server2) {
      int result = server1.getHost().compareTo(server2.getHost());
      if (result > 0) {
         return 1;
      } else if (result < 0) {
         return -1;
      } else {
         if (server1.getPort() > server2.getPort()) {
            return 1;
         } else if (server1.getPort() < server2.getPort()) {
            return -1;
         } else {
            return 0;
         }
      }
   }

}
