/*
 * Builds a text string chosen by an integer id set in the constructor: the current date as day
 * name, month, day number and year, the current time, the user name joined to the default mail
 * domain with '@', or the primary phone number. Each getMetaString call reads the clock and
 * settings anew.
 */
package danger.util;

import danger.internal.Date;
import danger.system.Hardware;
import danger.system.ServiceInfo;
import danger.system.Settings;

class SystemMetaFunction
{

// values for mID
    static final int kDateStampMetaID = 1;
    static final int kTimeStampMetaID = 2;
    static final int kEmailMetaID = 3;
    static final int kPhoneMetaID = 4;

    int mID;

    final String getMetaString() {
	String pastedStringSpan = null;
	switch(mID) {
	case kDateStampMetaID:
	{
	    Date now = new Date();
	    pastedStringSpan = new StringBuffer().append(now.getDayString()).append(", ").append(now.getMonthString()).append(' ').append(now.getDay()).append(", ").append(now.getYear()).toString();
	}
	break;
	case kTimeStampMetaID:
	{
	    pastedStringSpan = new Date().getTimeString();
	}
	break;
	case kEmailMetaID:
	{
	    pastedStringSpan = new StringBuffer().append(Settings.getUserName()).append('@').append(ServiceInfo.getDefaultMailDomain()).toString();
	}
	break;
	case kPhoneMetaID:
	{
	    pastedStringSpan = Hardware.getPhoneInterface().getPrimaryPhoneNumber();
	}
	break;
	// Any other id leaves the result null.
	default:
	    break;
	}
	return pastedStringSpan;
    }

    SystemMetaFunction(int id) {
        mID = id;
    }

}
