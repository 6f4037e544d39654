/*
 * Holds a network-supplied system dialog: an expiration time, a title and text, and an optional
 * details title and text. readFromStream fills these fields, and setData can set them directly.
 * The getters expose them to callers.
 */
package danger.system;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class SystemDialogFromNetwork implements Storable {

    public void writeToStream(ObjectOutputStream oos) throws IOException {} 

    /**
     * Reads the fields in a fixed order: int expiration, then title, text, details title and
     * details text. The version argument is not consulted.
     */
    public void readFromStream(ObjectInputStream ois, int version) throws IOException
    {
		m_expirationTime = ois.readInt();
		m_title = ois.readString();
		m_text = ois.readString();
		m_detailsTitle = ois.readString();
		m_detailsText = ois.readString();
    }

    public void setData(int expire, String title, String text, String detailsTitle, String detailsText) {
		m_expirationTime = expire;
		m_title = title;
		m_text = text;
		m_detailsTitle = detailsTitle;
		m_detailsText = detailsText;
    }

    public int getClassID() {
        return 74;
    }

    public int getClassVersion() { return 1; }
    
    public int getExpirationTime() { return m_expirationTime; }
    public String getTitle() { return m_title; }
    public String getText() { return m_text; }
    public String getDetailsTitle() { return m_detailsTitle; }
    public String getDetailsText() { return m_detailsText; }

    /**
     * Returns true only when details text exists and is non-empty, so both null and "" mean there
     * are no more details.
     */
    public boolean hasMoreDetails() {
		if(m_detailsText == null)
			return false;
		else if(m_detailsText.length() == 0)
			return false;
		return true;
    }

    // Instance Variables ////////////////////////////////////////////////////////////
    int m_expirationTime;
    String m_title;
    String m_text;
    String m_detailsTitle;
    String m_detailsText;
}
