/*
 * Reports network state through one shared instance created eagerly. isOnline fetches the
 * connectivity service from the application singleton on every call and requires an active network
 * that is both available and connected. If the lookup throws, it logs the error and returns the
 * last result it recorded, which is false before any successful check.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import privatia.instadownloader.ui.AppMain;

public class ConnectivityChecker {
   private static ConnectivityChecker instance = new ConnectivityChecker();
   private boolean connected = false;
   private ConnectivityManager connectivityManager;

   public static ConnectivityChecker getInstance() {
      return instance;
   }

   public boolean isOnline() {
      try {


         connectivityManager = (ConnectivityManager) AppMain.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

         NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
         this.connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
         return connected;

      } catch (Exception e) {
         System.out.println("CheckConnectivity Exception: " + e.getMessage());
         Log.v("connectivity", e.toString());
      }
      return connected;
   }

}
