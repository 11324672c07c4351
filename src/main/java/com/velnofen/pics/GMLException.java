/*
 * Error reporting for runtime script failures, sent to Crashlytics and shown to the user. A static
 * queue keeps the latest log lines, and gmlMessage flushes them in order before it reports an
 * error. gmlMessage cleans up the message text and reads an object name and a location from it. It
 * reports an exception whose single made-up stack frame is built from those two values. It then
 * shows a modal dialog on RunnerActivity.ViewHandler and blocks the calling thread until OK is
 * pressed.
 */
package com.velnofen.pics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

public class GMLException extends RuntimeException 
{
   private static final long serialVersionUID = 3221337228232807009L;

   /**
    * When false, the dialog shows a generic message instead of the raw error text.
    */
   private static boolean showText=false;

   /**
    * Bounded history of recent log lines, drained by gmlMessage.
    */
   private static LinkedList<String> msgQue = new LinkedList<String>();  

   public static void crashReport_log(String mesg) {
     // With ten entries queued, the oldest is dropped first, so the queue never holds more than
     // ten.
     if(msgQue.size()>9)msgQue.pollFirst();
     msgQue.addLast(mesg);
   }

   
   public GMLException()
   {
      super();
   }
   
   public GMLException(String message)
   {
      super(message);
   }
   
   public GMLException(Throwable cause)
   {
      super(cause);
   }
   
   public GMLException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public static void showErrorText(boolean show)
   {
      showText=show;
   }
   
   public static void gmlMessage(String message, final Context context)
   {

    final String omsg;
    if(showText)
       omsg=message;
    else
       omsg="\nInternal application error! :(\n";
	
    // Separator runs become angle brackets or vanish, and CRLF becomes a space, so the reported
    // text stays on one line.
    String sMessage = message.replace("___________________________________________", "<");
    sMessage = sMessage.replace("############################################################################################", "");
    sMessage = sMessage.replace("--------------------------------------------------------------------------------------------", ">");
    sMessage = sMessage.replace("\r\n", " ");
    
    Log.i("yoyo","ShowMessage(\"" + message + "\")");
    

    // Sends the queued lines oldest first, numbered from 0, and leaves the queue empty.
    int inc = 0;
    while(msgQue.size() > 0) {
       String masg = Integer.toString(inc++)+": "+msgQue.pollFirst();
       Crashlytics.log(Log.INFO, "GML", masg);
       Log.i("yoyo","crash log: " + masg);
       try {
            Thread.sleep(4);
       } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
       }

 	};

    Crashlytics.log(Log.ERROR, "GML", sMessage);
    Log.d("yoyo", sMessage);

    // The hex hash of the cleaned text makes identical errors share one id.
    GMLException ge = new GMLException(Integer.toHexString(sMessage.hashCode())); 
    String g_location = "gml_common";
    String g_obj = "unknown_object";
    String g_hash = Integer.toHexString(sMessage.hashCode());

    int msgLength = sMessage.length();
    // For "... for object obj_a: ...", the object is "obj_a", read up to the first colon; 12 is
    // the length of " for object ".
    int markStart = sMessage.indexOf(" for object ");
    int markEnd = -1;
    if(markStart >= 0) {
      markStart += 12;
      for(int ii=markStart; ii < msgLength; ii++) {
         if(sMessage.substring(ii,ii+1).equals(":") && markEnd==-1)
            markEnd = ii;
      };
      if(markEnd != -1) {
         g_obj = sMessage.substring(markStart,markEnd);
      };
    };

    // The location is the text after " stack frame is " (16 characters) up to the next space;
    // without a space, "gml_common" stays.
    markStart = sMessage.indexOf(" stack frame is ");
    markEnd = -1;
    if(markStart >= 0) {
      markStart += 16;
      for(int ii=markStart; ii < msgLength; ii++) {
         if(sMessage.substring(ii,ii+1).equals(" ") && markEnd==-1)
            markEnd = ii;
      };
      if(markEnd != -1) {
         g_location = sMessage.substring(markStart,markEnd);
       };
     };
 
    // Synthetic stack trace so reports group by object, location and message hash
    StackTraceElement[] trace = new StackTraceElement[1];
    trace[0] = new StackTraceElement(g_obj,g_location,(g_location+"_"+g_hash),-1);
    ge.setStackTrace(trace);

    Crashlytics.logException(ge);

    // The dialog's OK button releases this latch; the caller must not run on the handler's thread,
    // or the dialog never appears.
    final CountDownLatch latch = new CountDownLatch(1);
    
    RunnerActivity.ViewHandler.post(new Runnable() {
       public void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setMessage(omsg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                latch.countDown();
             }
          });
          AlertDialog alert = builder.create();
          alert.show();
       }
    });

    try {
       latch.await();
    } catch (InterruptedException e) {
       // On interrupt, the flag is restored and the method returns without the click.
       Thread.currentThread().interrupt();
    }
 }

}
