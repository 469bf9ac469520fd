/**
 * Control stopping of running threads
 */

public class StopThread extends Thread {
      /**
       * Volatile, so a value set through setStop in one thread is seen by the running thread when
       * it polls getStop, without extra locking.
       */
      private volatile boolean stop = false; 
      StopThread(){
    	  super();
      }
      
      StopThread(String name){
    	  super(name);
      }
      
      StopThread(ThreadGroup g, String name){
    	  super(g, name);
      }

      public boolean getStop() { 
         return stop;
      }

      public void setStop(boolean value) { 
         stop = value;
      }    
}
