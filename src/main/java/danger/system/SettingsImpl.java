/*
 * The abstract storage backend behind Settings: typed get and set by string key, plus remove,
 * clear, save and restore; Settings.installImpl supplies the instance.
 */
package danger.system;

abstract class SettingsImpl
{
    abstract int getIntValue(String key, int defaultValue);
    abstract void setIntValue(String key, int value);
    abstract String getStringValue(String key);
    abstract void setStringValue(String key, String value);
    abstract byte[] getByteValue(String key);
    abstract void setByteValue(String key, byte[] src);
    abstract void save();
    abstract void restore();
    abstract void clear();
    abstract void remove(String key);
}
