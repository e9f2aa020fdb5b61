/*
 * Runs parse tasks one at a time on a single background thread and keeps up to five pending tasks
 * in a shared list. postParseTask starts a task at once when the list is empty and otherwise
 * queues it. parseNextTask runs the task at index 0 without removing it, so a finished task has to
 * be taken off parseTasks before that call, or the same task runs again.
 */
package com.drarorel.cpad.proxy;

import com.drarorel.cpad.bean.ParseTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ItheadPool {
     private static Executor executor;
     public static ArrayList<ParseTask> parseTasks = new ArrayList<ParseTask>();
     public static Executor getItheadPool() {
             // The executor is created lazily as a single-thread executor, so submitted runnables
             // execute one after another in submission order.
             if (executor == null) {
                     executor = Executors.newSingleThreadExecutor();
             }     
             return executor;
     }
     public static void postParseTask(ParseTask task){
    	 executor = ItheadPool.getItheadPool();
    	 if(parseTasks.size() == 0){
    		 parseTasks.add(task);
    		 if(parseTasks.size() != 0){
    			 executor.execute(parseTasks.get(0).getThread());
    		 }
    	 }else{
    		 if(parseTasks.size() < 5){
    			 parseTasks.add(task);
    		 }else{
    			 // Once five tasks are queued, the entry at index 0 is dropped so the newest task
    			 // always gets in.
    			 parseTasks.remove(0);
    			 parseTasks.add(task);
    		 }
    	 }
     }
     public static void parseNextTask(){
    	 if(parseTasks.size() > 0){
    		 executor.execute(parseTasks.get(0).getThread());
    	 }
     }
}
