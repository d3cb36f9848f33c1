/*
 * Interns the constants of a rule VM program into four append-only pools and returns their
 * positions, so instructions can refer to a constant by index instead of by value. Each getXIndex
 * call searches its pool linearly. On a miss it copies the array into one larger by a single
 * entry, so positions already returned stay valid. The long and double pools return even indexes
 * that point at a high word followed by a low word, and printInfo logs every pool for debugging.
 */
package zallarex.rules;

import java.lang.reflect.Method;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

//-----------------------------------------------------------------------------
/**
* Constant pool of the rule VM. Longs and doubles are stored as pairs of ints
* (high word, low word); string index 0 always stands for null.
*/

final class 
   GFIVMConstPool {
//-----------------------------------------------------------------------------

  static Category 
     cat = Category.getInstance(GFIVMConstPool.class.getName());
   
  static {
    // A console appender at WARN is installed only when no logging is configured yet, which keeps
    // the debug lines of printInfo quiet by default.
    if (!Category.getRoot().getAllAppenders().hasMoreElements()) {
       BasicConfigurator.configure();
       Category.getRoot().setPriority(Priority.WARN);
    }               
  }
  
  int[] longConstPool   = new int[0];
  int[] doubleConstPool = new int[0];
  String[] strConstPool = new String[1];
  Method[] methodConstPool = new Method[0];
    
  GFIVMConstPool () {
    strConstPool[0] = null;
  }
  
  final int getDIndex(double value) {
    long l;
    
    for (int index = 0; index < doubleConstPool.length; index+=2) {
      l  = ((long)doubleConstPool[index]) << 32;
      // The cast sign-extends the low word, so shifting it up and back down with >>> clears the
      // upper half; a low word of -1 becomes 0xFFFFFFFF rather than -1.
      l |= (((long)doubleConstPool[index + 1]) << 32) >>> 32;
      // The slots hold doubleToLongBits patterns, so comparing them keeps -0.0 and 0.0 apart and
      // lets NaN share one slot.
      if (l == Double.doubleToLongBits(value)) return index;
    }
    
    int[] temp = new int[doubleConstPool.length + 2];
    System.arraycopy(doubleConstPool, 0, temp, 0, doubleConstPool.length);
    
    l = Double.doubleToLongBits(value);
    temp[doubleConstPool.length]     = (int)(l >> 32);
    temp[doubleConstPool.length + 1] = (int)((l << 32) >> 32);
    doubleConstPool = temp;
    return doubleConstPool.length - 2;
  }
    
  final int getLIndex(long value) {
    long l;
    
    for (int index = 0; index < longConstPool.length; index+=2) {
      l = (((long)longConstPool[index]) << 32);
      l |= (((long)longConstPool[index + 1]) << 32) >>> 32;
      if (l == value) return index;
    }
    
    int[] temp = new int[longConstPool.length + 2];
    System.arraycopy(longConstPool, 0, temp, 0, longConstPool.length);
    temp[longConstPool.length]     = (int)(value >> 32);
    temp[longConstPool.length + 1] = (int)((value << 32) >> 32);
    longConstPool = temp;
    return longConstPool.length - 2;
  }
    
  final int getSIndex(String s) {
    // Null maps to the reserved slot 0, and the search starts at 1 so that slot is never compared.
    if (s == null) return 0;
    
    for (int i = 1; i < strConstPool.length; i++) {
      // Both sides are interned, so reference equality here gives the same answer as equals.
      if (strConstPool[i].intern() == s.intern()) return i;
    }
    String[] temp = new String[strConstPool.length + 1];
    System.arraycopy(strConstPool, 0, temp, 0, strConstPool.length);
    temp[strConstPool.length] = s.intern();
    strConstPool = temp;
    return strConstPool.length - 1;
  }

  final int getMIndex(Method m) {
    for (int i = 0; i < methodConstPool.length; i++) {
      // Method.equals matches on declaring class, name, parameter types and return type, so two
      // lookups of the same method share one slot.
      if (methodConstPool[i].equals(m)) return i;
    }
    Method[] temp = new Method[methodConstPool.length + 1];
    System.arraycopy(methodConstPool, 0, temp, 0, methodConstPool.length);
    temp[methodConstPool.length] = m;
    methodConstPool = temp;
    return methodConstPool.length - 1;
  }
    
  final Method getMAt(int index) {
    return methodConstPool[index]; 
  }
          
  final void printInfo() {
    cat.debug("################# CONTANT POOL #################");
    long l;
    double d;
    for (int i = 0; i < longConstPool.length; i+=2) {
      l = (((long)longConstPool[i]) << 32);
      l |= (((long)longConstPool[i + 1]) << 32) >>> 32;
      cat.debug("LONG CONSTANT @ " + i + " : " + l);
    }

    for (int i = 0; i < doubleConstPool.length; i+=2) {
      l  = ((long)doubleConstPool[i]) << 32;
      l |= (((long)doubleConstPool[i + 1]) << 32) >>> 32;
      d = Double.longBitsToDouble(l);
      cat.debug("FP CONSTANT @ " + i + " : " + d);
    }

    for (int i = 0; i < strConstPool.length; i++) {
      cat.debug("STRING CONSTANT @ " + i + " : " + strConstPool[i]);
    }

    for (int i = 0; i < methodConstPool.length; i++) {
      cat.debug("METHOD CONSTANT @ " + i + " : " + methodConstPool[i]);
    }
    cat.debug("################# CONTANT POOL #################");
  }

};
