/*
 * Starts runnables asynchronously on a new Thread each time, unless setCustomExecutor has
 * installed an executor, which then receives every later task; setting null restores the default.
 */
package hl.productor.aveditor.utils;

public class ASyncExecutor {

    public interface Executor {
        void execute(Runnable activeTask);
    }

    private static Executor customExecutor = null;
    public static void setCustomExecutor(Executor executor){
        customExecutor = executor;
    }

    public static void RunASyncTask(Runnable runnable){
        if(customExecutor == null){
            (new Thread(runnable)).start();
        }else{
            customExecutor.execute(runnable);
        }
    }

}
