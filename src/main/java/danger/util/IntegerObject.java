package danger.util;

/**
 * simple integer container object that can have its value retrieved or changed
 */
public class IntegerObject {
  /**
   * hashCode follows mValue, so changing it while the object is a hash key makes it unfindable.
   */
  public int mValue;
  
  public int getValue() {
    return mValue;
  }

  /**
   * change value
   */
  public void setValue(int aValue) {
    mValue = aValue;
  }

  /**
   * set value of this object to match value of given object
   */
  public void setValue(IntegerObject aValue) {  
    mValue = aValue.mValue;
  }

  /**
   * does this equal the given thing, except call super.equals if this is not of our object
   */
  public boolean equals(Object that) {
    // null or any other type makes the cast throw. The identity comparison that follows then
    // returns false.
    try {
      return mValue == ((IntegerObject)that).mValue;
    } catch (Throwable e) {
      return super.equals(that);
    }
  }

  /**
   * Needed to follow equals rules of Java...
   */
  public int hashCode() {
    return mValue;
  }
  
  public IntegerObject(int aValue) {
    mValue = aValue;
  }
}
