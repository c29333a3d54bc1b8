/*
 * Obtains a cellular network with internet capability for callers and caches the last one the
 * system granted. A single process-wide instance holds the ConnectivityManager. requestNetwork
 * reuses the cached network while it is available and not marked lost. Otherwise it replaces any
 * earlier system callback with a new request, and that callback updates the cache and the lost
 * flag.
 */
package net.syrovel;

import plugin.lib.sdk.core.base.net.DispatchCallback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import java.lang.reflect.Method;

public class NetworkMonitor {
   /**
    * volatile lets the double-checked creation in getInstance publish a fully built object.
    */
   public static volatile NetworkMonitor instance;
   public ConnectivityManager connectivityManager;
   public ConnectivityManager.NetworkCallback networkCallback;
   /**
    * Set by onLost and cleared after onAvailable, so a lost network is never reused from the
    * cache.
    */
   public boolean lost;
   public Network network;

   /**
    * Calls the hidden getMobileDataEnabled through reflection. Any failure, such as a missing
    * method or a null manager, yields false.
    */
   public static boolean isMobileDataEnabled(ConnectivityManager connectivityManager) {
      try {
         Method declaredMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
         declaredMethod.setAccessible(true);
         return (Boolean) declaredMethod.invoke(connectivityManager);
      } catch (Exception unused) {
         return false;
      }
   }

   public NetworkMonitor(Context context) {
      try {
         this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Only the first caller's context builds the instance; later contexts are ignored.
    */
   public static NetworkMonitor getInstance(Context context) {
      if (instance == null) {
         synchronized (NetworkMonitor.class) {
            if (instance == null) {
               instance = new NetworkMonitor(context);
            }
         }
      }
      return instance;
   }

   public void requestNetwork(final NetworkListener networkListener) {
      if (this.connectivityManager != null) {
         // Fast path: the cached network is handed back at once, without registering anything.
         if (this.network != null && !this.lost) {
            NetworkInfo networkInfo = this.connectivityManager.getNetworkInfo(this.network);
            if (networkInfo != null && networkInfo.isAvailable()) {
               ((DispatchCallback) networkListener).onNetwork(this.network);
               return;
            }
         }
         // Only one callback is kept registered. If unregistering throws, the reference is dropped
         // instead.
         if (this.networkCallback != null) {
            try {
               this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            } catch (Exception e) {
               this.networkCallback = null;
            }
         }
         NetworkRequest networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
               .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
         ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            public void onAvailable(Network network) {
               try {
                  // The network is cached and passed on before lost is cleared. If the listener
                  // throws, the cache is reset and the listener gets null.
                  NetworkMonitor.this.network = network;
                  networkListener.onNetwork(network);
                  NetworkMonitor.this.lost = false;
               } catch (Exception unused) {
                  NetworkMonitor.this.network = null;
                  networkListener.onNetwork(null);
               }
            }

            public void onLost(Network network) {
               NetworkMonitor.this.lost = true;
            }
         };
         this.networkCallback = networkCallback;
         try {
            // On success the answer comes later through the callback. If registration throws, or
            // there is no manager, the listener gets null at once.
            this.connectivityManager.requestNetwork(networkRequest, networkCallback);
            return;
         } catch (Exception e2) {
            // falls through and reports that no network is available
         }
      }
      ((DispatchCallback) networkListener).onNetwork(null);
   }

   public interface NetworkListener {
      void onNetwork(Network network);
   }
}
