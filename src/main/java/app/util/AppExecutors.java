/*
 * Creates two background executors per instance and hands them out through getters. Disk work goes
 * to a single-thread executor, so disk tasks run one at a time in the order they were submitted.
 * Network work goes to a pool of three threads. The nested class runs each command by posting it
 * to the main looper.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors {

   private final Executor diskIO;

   private final Executor networkIO;


   public AppExecutors() {
      this.diskIO = Executors.newSingleThreadExecutor();
      this.networkIO = Executors.newFixedThreadPool(3);
      // The main-thread executor is created but not kept
      new MainThreadExecutor();
   }

   public Executor getDiskIO() {
      return diskIO;
   }

   public Executor getNetworkIO() {
      return networkIO;
   }


   private static final class MainThreadExecutor implements Executor {
      private final Handler mainHandler = new Handler(Looper.getMainLooper());

      public MainThreadExecutor() {}

      @Override
      public void execute(@NonNull Runnable command) {
         mainHandler.post(command);
      }
   }
}
