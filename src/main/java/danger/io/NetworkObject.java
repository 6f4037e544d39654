/*
 * Maps the numeric class IDs carried over the wireless link to three things: the application and
 * listener that handle each ID, per-type flag bits, and the Java class used to build a fresh
 * object. registerHandler fills a static table indexed by class ID. The dispatch methods look up
 * that table and send the registered application an event with code -3 that carries the object or
 * stream, and broadcast sends one object to every registered handler. makeObject turns an ID into
 * a new instance through getName and Class.forName, caching the Class per ID until clearCache.
 * Every table has TYPE_MAX slots, so IDs outside 0..TYPE_MAX-1 are caught inside each method and
 * turned into a log line, 0 or null instead of an exception.
 */
package danger.io;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.net.FunnelTransaction;
import danger.net.HTTPTransaction;
import danger.net.HiptopTransaction;
import danger.util.DEBUG;
import danger.util.NETDEBUG;

public class NetworkObject {
    // predefined NetworkObject types. These are the classid's
    // that are used to transmit the type of object to send over the wireless       
    // network.
  public static final int TYPE_NONE=0;
  /**
   * The numbering has gaps (2, 5, 22 to 26, 28 and 67 have no constant), and getName logs and
   * returns null for those values.
   */
  public static final int TYPE_GENERAL_MAIL_INFO=1;
  public static final int TYPE_UNUSED2=3;
  public static final int TYPE_MAIL_TRANSACTION=4;
  public static final int TYPE_IM_YAHOO=6;
  public static final int TYPE_CONTACTS_TRANSACTION=7;
  public static final int TYPE_UNUSED3=8;
  public static final int TYPE_MAIL_PROFILE_TRANSACTION=9;
  public static final int TYPE_UNUSED4=10;
  public static final int TYPE_BACKINGSTORE_TRANSACTION=11;
  public static final int TYPE_UNUSED5=12;
  public static final int TYPE_UNUSED6=13;
 
  public static final int TYPE_ACK_OBJECT=14;
  public static final int TYPE_PING_REQUEST=15;
  public static final int TYPE_PING_REPLY=16;
  public static final int TYPE_UNUSED7=17;
  public static final int TYPE_RESPONSE=18;
  public static final int TYPE_UNUSED8=19;
  public static final int TYPE_CONNECTION_STATUS=20;
  public static final int TYPE_CONTACTS_RECORD=21;

  public static final int TYPE_SERVICE_TIME=27;

  public static final int TYPE_DEVICE_INFO=29;
  public static final int TYPE_CALENDAR_TRANSACTION=30;
  public static final int TYPE_CALENDAR_EVENT=31;

  public static final int TYPE_NOTES_TRANSACTION=32;
  public static final int TYPE_NOTES_RECORD=33;
   
  public static final int TYPE_TODO_TRANSACTION=34;
  public static final int TYPE_TODO_RECORD=35;
  public static final int TYPE_UID=36;
  
  public static final int TYPE_SYSTEM_UPGRADE=37;
  public static final int TYPE_SYSTEM_VERSION_INFO=38;
  
  public static final int TYPE_MAIL_PROFILE=39;
  public static final int TYPE_UNUSED9=40;
  public static final int TYPE_RINGTONE_OBJECT=41;

  // service, login and account types
  public static final int TYPE_SERVICE_INFO=42;
  /**
   * Several constants, such as this one, TYPE_CRASH_LOG, TYPE_IM_OSCAR and the AOL mail types,
   * have no case in getName, so makeObject returns null for them even though handlers and flags
   * can still be registered.
   */
  public static final int TYPE_SERVICE_LOGIN=43;
  public static final int TYPE_SERVICE_LOGIN_RESULT=44;
  public static final int TYPE_IDENTITY_CHECK=45;
  public static final int TYPE_IDENTITY_CHECK_RESULT=46;
  public static final int TYPE_DROP_BOX_INFO=47;
  public static final int TYPE_CREATE_ACCOUNT_INFO=48;
  public static final int TYPE_CREATE_ACCOUNT_RESULT=49;
  public static final int TYPE_ACCOUNT_DETAILS_INFO=50;
  public static final int TYPE_ACCOUNT_DETAILS_RESULT=51;

  // General Network Streaming related
  public static final int TYPE_FUNNEL_TRANSACTION=52;
    
  public static final int TYPE_IM_AIM=53;
  public static final int TYPE_IM_JABBER=54;
    
  public static final int TYPE_PHOTO_RECORD_TRANSACTION=55;

  public static final int TYPE_CRASH_LOG=56;

  public static final int TYPE_GENERIC_SERVICE_EVENT_LOG=57;

  public static final int TYPE_GENERIC_APP_RESPONSE=58;
  public static final int TYPE_TRIAL_INFO_DETAILS=59;
    
  public static final int TYPE_BROWSER_INFO = 60;
    
  public static final int TYPE_IM_SAY2=61;
  
  public static final int TYPE_PHOTO_RECORD=62;
  public static final int TYPE_CUSTOMER_CARE_TOOLS=63;
  
  // dispatcher
  public static final int TYPE_SESSION_LOCATION_CHECK=64;
  public static final int TYPE_SESSION_LOCATION_RESULT=65;  
  public static final int TYPE_SERVICE_TIME_SETTINGS=66;
  
  // cell-tower location
  public static final int TYPE_CELL_UPDATE=68;
  public static final int TYPE_CELL_LOCATION=69;
  public static final int TYPE_END_DISPATCHER_SESSION=70;
  
  public static final int TYPE_DOGZ_TRANSACTION=71;
  public static final int TYPE_PDM_TRANSACTION=72;
  
  // dummy class id for the network monitor
  public static final int TYPE_MONITOR_DUMMY=73;
    
  public static final int TYPE_SYSTEM_DIALOG_FROM_NETWORK=74;
  
  public static final int TYPE_BROWSER_FETCH_REQUEST=75;
  public static final int TYPE_BROWSER_KIMBA_DOC=76;
  public static final int TYPE_BROWSER_IMAGE=77;
  public static final int TYPE_BROWSER_CACHE_ADD=78;
  public static final int TYPE_BROWSER_CACHE_UPDATE=79;
  public static final int TYPE_BROWSER_AUTHENTICATION=80;
  
  public static final int TYPE_PLOG_TRANSACTION=81;
  public static final int TYPE_BROWSER_IMAGE_REQUEST=82;

  public static final int TYPE_GENERAL_AOLMAIL_INFO=83;
  public static final int TYPE_AOLMAIL_TRANSACTION=84;
  public static final int TYPE_AOLMAIL_PROFILE_TRANSACTION=85;
  public static final int TYPE_AOLMAIL_PROFILE=86;
  
  public static final int TYPE_BROWSER_DOC_BEGIN=87;
  public static final int TYPE_BROWSER_DOC_END=88;


  public static final int TYPE_IM_OSCAR=89;

  public static final int TYPE_DISPATCHER_OOB=90;
  public static final int TYPE_BROWSER_ERROR=91;
  
  public static final int TYPE_ICON_RECORD=92;
  public static final int TYPE_ICON_RECORD_TRANSACTION=93;
  
  public static final int TYPE_BROWSER_CACHE_DELETE=94;



  /**
   * The highest ID in use is 94, so the tables hold slots 0..94. A new type numbered 95 or more
   * needs this raised, or every table access for it fails and is only logged.
   */
  public static final int TYPE_MAX=95;  // size of the per-type tables


    /**
     * Keeps one dispatcher per class ID and overwrites its application and listener in place, so a
     * later registration for the same ID replaces the earlier one. An ID outside the table throws
     * ArrayIndexOutOfBoundsException, which is caught and logged, and nothing is registered.
     */
    public static void registerHandler(int classID,Application app,
                                       Listener listener) {
       try {
          if(sHandlers[classID] == null)
             sHandlers[classID] = new ObjectDispatcher();
          sHandlers[classID].mApp = app;
          sHandlers[classID].mListener = listener;
       } catch(Exception e) {
         DEBUG.p("NetworkObject.RegisterHandler: exception:"+e);
       }
    }

    /**
     * Matches by reference equality on the application, so it clears every slot that application
     * registered. Flags and cached classes for those IDs are left as they were.
     */
    public static void unregister(Application app) {
        for(int i=0,cnt=sHandlers.length;i<cnt;i++) {
           if(sHandlers[i] != null && sHandlers[i].mApp == app)
               sHandlers[i] = null;
        }
    }

    // GetFlags gets the user defined flags for the object type
    public static int getFlags(int classID) {
       // Flags start at 0 for every type and are not reset by unregister or clearCache.
       try {
          return(sFlags[classID]);
       } catch(Exception e) {
          // just return 0, illegal classID
          return(0);
       }
    }
    
    // SetFlags sets the user defined flags for the object type
    public static void setFlags(int classID,int flags) {
       try {
          sFlags[classID] = flags;
       } catch(Exception e) {
         DEBUG.p("NetworkObject.setFlags: exception:"+e);
       }
    }
    
    // flag getters for when you've been handed a flags value
    public static final int kFlag_DispatchStream = 1;
    public static final int kFlag_Streamable     = 2;
    /**
     * Tests a flags value rather than a class ID. For example, getFlags returns 3, and 3 & 1 = 1
     * gives true; a value of 2 gives 2 & 1 = 0, which is false.
     */
    public static boolean getDispatchStream(int flags) {
        return((flags&kFlag_DispatchStream) != 0);
    }

    public static boolean getIsStreamable(int flags) {
        return((flags&kFlag_Streamable) != 0);
    }

    /**
     * Routes a decoded object to the handler registered for its class ID. Neither this method nor
     * the stream version reads the per-type flags.
     */
    public static void dispatch(Storable object) {
        int classID = 0;
        try {
           // A Response is routed by the class ID of the request it answers, so the reply reaches
           // the handler registered for the request's type rather than TYPE_RESPONSE. If mRequest
           // is null, the exception is caught and logged below.
           if(object instanceof Response)
              classID = ((Response)object).mRequest.getClassID();
           else
              classID = object.getClassID();
           // An ID outside the table throws here and lands in the catch block, which logs it.
           ObjectDispatcher dispatch = sHandlers[classID];
           if(dispatch == null) {
              // no handler for this type
              System.err.println("No handler for '"+object.getClass().getName()
                    +"', dropping");
              return;
           }
           // The event targets the registered listener and carries the object itself as its
           // argument. Both dispatch paths use code -3, so a listener receives either a Storable
           // or a ProgressiveInputStream under the same code.
           Event e = new Event(dispatch.mListener,
                               -3,
                               0,0,
                               object);
           dispatch.mApp.sendEvent(e);
        } catch(Exception e) {
            System.err.println("NetworkObject.Dispatch caught "+
                               e.getClass().getName()+
                               "('"+e.getMessage()+"')");
            System.err.println("attemping to dispatch '"
                               +object.getClass().getName()
                               +"' Class ID "+classID
                               +" version "+object.getClassVersion());
            e.printStackTrace();
            // Not much we can do, so just ignore it
        }
    }

    /**
     * Hands the undecoded stream, rather than a built object, to the handler registered for the
     * stream's data type, so the handler reads the payload itself. A null stream returns at once
     * without logging.
     */
    public static void dispatch(ProgressiveInputStream stream) {
        if(stream == null) 
           return;

        int classID = 0;
        try {
            // The class ID comes from the stream's own data type, not from a decoded object.
            // getName is used only to label the log lines.
            classID = stream.getDataType();
            ObjectDispatcher dispatch = sHandlers[classID];
                
            if(dispatch == null) {
                // no handler for this type
                System.err.println("No handler for '"+getName(classID)+"', dropping");
                return;
            }
            Event e = new Event(dispatch.mListener, -3, 0, 0, stream);
            dispatch.mApp.sendEvent(e);
        } catch(Exception e) {
            System.err.println("NetworkObject.Dispatch caught "+e+"('"+e.getMessage()+"')");
            System.err.println("attemping to dispatch classId "+classID
                               +", version "+stream.getDataVersion()
                               +", '"+getName(classID)+'\'');
            e.printStackTrace();
            // Not much we can do, so just ignore it
        }
    }
    /**
     *  This version is similar to the one above, but it will look at the
     *  transaction to see what application to dispatch the network-stream to
     *  instead relying on the object-handler
     */
     public static void dispatchFunnelTransaction(Storable object) {  
          // Routing skips the sHandlers table entirely and uses the application class name carried
          // in the transaction. Any failure, including a non-funnel object failing the cast, is
          // caught and printed.
          try {
            System.err.println("DispatchFunnelTransaction called.");
            FunnelTransaction t = (FunnelTransaction) object;
            String className = t.getAppClassName();
            // A transaction with no application class name is dropped without any log line.
            if (className == null) return;
            Bundle appBundle = Bundle.findByClassName(className);
            // Commands -801 to -803 are wrapped in an HTTPTransaction and -804 in a
            // HiptopTransaction, and any other command falls through with no event and no log. If
            // findByClassName finds no bundle, the exception only occurs for these commands, and
            // the catch below reports it.
            switch (t.getCommand()) {
              case -803:
              case -802:
              case -801:
                HTTPTransaction hTransaction = new HTTPTransaction();
                hTransaction.setFunnelTransaction(t);
                // This event is built without a listener and goes through the bundle's
                // sendNetworkEvent rather than Application.sendEvent.
                appBundle.sendNetworkEvent(new Event(-3,0,0,hTransaction));
                break;
              case -804: 
                HiptopTransaction h = new HiptopTransaction();
                h.setFunnelTransaction(t);
                appBundle.sendNetworkEvent(new Event(-3,0,0,h));
                break;
                     
            }
          } catch (Exception e) {
            System.err.println("DispatchHTTPTransaction caught: " + e);
          }
      }

    /**
     * Sends the same object to every registered slot. An application registered under several
     * class IDs receives it once per registration.
     */
    public static void broadcast(Storable object) {
        for(int i=0;i<NetworkObject.TYPE_MAX;i++) {
           // The try sits inside the loop, so a failure for one slot is swallowed and the
           // remaining slots are still served.
           try {
              if(sHandlers[i] != null) {
                 ObjectDispatcher dispatch = sHandlers[i];
                 Event e = new Event(dispatch.mListener,
                                     -3,
                                     0,0,
                                     object);
                 dispatch.mApp.sendEvent(e);
              }
           } catch(Exception e) {
              ;  // don't care
           }
        }
    }
                
    // create a new object of the given type
    public static Storable makeObject(int classID) {
       Class theClass = null;
       try {
          if((sClasses[classID] == null)) {
             String name = getName(classID);
             // An unmapped ID returns null here without caching anything, so the next call looks
             // it up again.
             if(name == null)
                return(null);
             sClasses[classID] = Class.forName(name);
          }
          theClass = sClasses[classID];
          // The cast throws if the class does not implement Storable; the catch turns that into a
          // null result.
          return((Storable)theClass.newInstance());
       } catch(Exception e) {
         DEBUG.p("NetworkObject.MakeObject: exception:"+e);
         e.printStackTrace();
         return(null);
       }
    }

    // get the name of the class given the classID
    public static String getName(int classID) {
       switch(classID) {
       case TYPE_NONE:
          return(null);

       case TYPE_IM_YAHOO:
       case TYPE_IM_JABBER:
       case TYPE_IM_AIM:
       case TYPE_IM_SAY2:
          return("apps.im.IMTransaction");

    	 case TYPE_GENERIC_APP_RESPONSE:
    	 	return("danger.io.GenericAppResponse");
    	 	
       case TYPE_DOGZ_TRANSACTION:
          return("apps.dogz.DogzTransaction");
          
       case TYPE_GENERAL_MAIL_INFO:
          return("apps.email.GeneralMailInfo");
       case TYPE_MAIL_TRANSACTION:
          return("apps.email.MailTransaction");
       case TYPE_CONTACTS_TRANSACTION:
          return("apps.contacts.ContactsTransaction");
       case TYPE_MAIL_PROFILE_TRANSACTION:
          return("apps.email.ProfileTransaction");
       case TYPE_BACKINGSTORE_TRANSACTION:
          return("danger.io.BackingStoreTransaction");
       case TYPE_ACK_OBJECT:
          return("danger.io.ServiceObjects.Ack");
       case TYPE_PING_REQUEST:
          return("danger.io.ServiceObjects.Ping");
       case TYPE_PING_REPLY:
          return("danger.io.ServiceObjects.Pong");
       case TYPE_RESPONSE:
          return("danger.io.Response");
       case TYPE_CONNECTION_STATUS:
          return("danger.io.ConnectionStatus");
       case TYPE_CONTACTS_RECORD:
          return("apps.contacts.ContactCacheItem");
       case TYPE_SERVICE_TIME:
          return("danger.util.ServiceTime");
       case TYPE_DEVICE_INFO:
          return("danger.system.DeviceInfo");
       case TYPE_CALENDAR_TRANSACTION:
          return("apps.calendar.CalendarTransaction");
       case TYPE_CALENDAR_EVENT:
          return("apps.calendar.EventRecord");
       case TYPE_TODO_TRANSACTION:
          return("apps.todo.TodoTransaction");
       case TYPE_TODO_RECORD:
          return("apps.todo.TodoRecord");
       case TYPE_NOTES_TRANSACTION:
          return("apps.notes.NotesTransaction");
       case TYPE_NOTES_RECORD:
          return("apps.notes.NoteRecord");
       
       case TYPE_UID:
          return("danger.io.UniqueID");
          
       case TYPE_SYSTEM_UPGRADE:
          return("danger.io.SystemUpgrade");
          
       case TYPE_SYSTEM_VERSION_INFO:
          return("danger.io.SystemVersionInfo");
          
       case TYPE_MAIL_PROFILE:
          return("danger.email.MailProfile");
          
       case TYPE_RINGTONE_OBJECT:
          return("danger.audio.RingToneObject");
          
       case TYPE_SERVICE_INFO:
          return("danger.system.ServiceInfo");
       case TYPE_SERVICE_LOGIN_RESULT:
          return("danger.io.ServiceObjects.ServiceLoginResult");
       case TYPE_IDENTITY_CHECK_RESULT:
          return("danger.io.ServiceObjects.IdentityCheckResult");
       case TYPE_DROP_BOX_INFO:
          return("danger.io.ServiceObjects.DropBoxInfo");
       case TYPE_CREATE_ACCOUNT_RESULT:
          return("danger.io.ServiceObjects.CreateAccountResult");
       case TYPE_ACCOUNT_DETAILS_RESULT:
          return("danger.io.ServiceObjects.AccountDetailsResult");
    	case TYPE_CUSTOMER_CARE_TOOLS:
    	return("danger.system.CustomerCareTools");
          
       case TYPE_FUNNEL_TRANSACTION : 
          return("danger.net.FunnelTransaction");
          
       case TYPE_PHOTO_RECORD_TRANSACTION:
         return("danger.app.PhotoRecordTransaction");    
       case TYPE_PHOTO_RECORD:
         return("danger.app.PhotoRecord");    
          
       case TYPE_BROWSER_INFO:
          return("apps.browser.BrowserInfo");


      case TYPE_SESSION_LOCATION_CHECK:
      	return("danger.io.ServiceObjects.SessionLocationCheck");
      case TYPE_SESSION_LOCATION_RESULT:
      	return("danger.io.ServiceObjects.SessionLocationResult");
          
      case TYPE_SERVICE_TIME_SETTINGS:
        return("danger.io.ServiceObjects.ServiceTimeSettings");    

      case TYPE_CELL_UPDATE:
        return("danger.io.ServiceObjects.CellUpdate");    
      case TYPE_CELL_LOCATION:
        return("danger.io.ServiceObjects.CellLocation");    
	      
	      case TYPE_BROWSER_FETCH_REQUEST:
	          return("apps.makapp.message.FetchRequestMessage");
	      case TYPE_BROWSER_KIMBA_DOC:
	          return("apps.makapp.message.KimbaDocMessage");
	      case TYPE_BROWSER_IMAGE:
	          return("apps.makapp.message.ImageMessage");
	      case TYPE_BROWSER_CACHE_ADD:
	          return("apps.makapp.message.CacheAddMessage");
	      case TYPE_BROWSER_CACHE_UPDATE:
	          return("apps.makapp.message.CacheUpdateMessage");

	      case TYPE_BROWSER_AUTHENTICATION:
	          return("apps.makapp.message.AuthenticationMessage");
	      case TYPE_BROWSER_IMAGE_REQUEST:
	          return("apps.makapp.message.ImageRequestMessage");
	      case TYPE_BROWSER_ERROR:
	           return("apps.makapp.message.ErrorMessage");
      case TYPE_BROWSER_DOC_BEGIN:
          return("apps.makapp.message.DocBeginMessage");
      case TYPE_BROWSER_DOC_END:
          return("apps.makapp.message.DocEndMessage");
      
          
      case TYPE_PLOG_TRANSACTION:
	          return("apps.plog.PLogTransaction");

          
       case TYPE_SYSTEM_DIALOG_FROM_NETWORK:
        return("danger.system.SystemDialogFromNetwork");
          
       case TYPE_PDM_TRANSACTION:
          return("apps.gallery.PDMTransaction");

       default:
          NETDEBUG.p(">>>>>>>>>>" +
                     " NetworkObject.Name - unknown class ID: "
                     +classID+" <<<<<<<<<<",1);          
          return(null);
       }
    }

    /**
     * Empties only the class cache, so the next makeObject for each ID goes through getName and
     * Class.forName again. Handlers and flags are kept.
     */
    public static void clearCache() {
        for(int i=0,cnt=sClasses.length;i<cnt;i++)
            sClasses[i] = null;
    }
    
    /**
     * Indexed by class ID, where null means no handler, so dispatch drops that type and broadcast
     * skips it. The array is public, so code outside this class can also read or replace entries.
     */
    public static ObjectDispatcher[] sHandlers = new ObjectDispatcher[TYPE_MAX];
    // cache a class object for the class type
    private static Class[] sClasses = new Class[TYPE_MAX];

    // user flags for the object types
    private static int[] sFlags = new int[TYPE_MAX];

}
