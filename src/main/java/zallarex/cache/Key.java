package zallarex.cache;

import zallarex.entities.GFIBaseEntity;
import zallarex.entities.GFIEntityCallback;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Cache entry holding an entity, its indexed column values and its
 * entity listeners.
 */
final class Key {

  static Category cat = Category.getInstance(Key.class.getName());
   
  /**
   * Together with the two extra slots below, this fixes the values array at 12 entries. Column
   * slot indexes must stay within 0..11.
   */
  public static final int MAX_SECONDARY_INDEXES = 10;

  Object[] values = new Object[MAX_SECONDARY_INDEXES+2];
  GFIBaseEntity e;

  private ArrayList listeners=new ArrayList(); 
  
  Key(GFIBaseEntity e) { this.e = e; }
  /**
   * Keeps e null, so toString on such a key throws NullPointerException.
   */
  Key() { this.e = null; }
  
 
  /**
   * Shares k's values array rather than copying it, so later writes through either key show in
   * both. Listeners are not taken over.
   */
  final void reset(Key k) {
    values = k.values;
    e = k.e;
  }
  

  public final String toString() {
    return e.toString();
  }


  /**
   * Add Entity Listener to the key.
   * If a particular listener supplied exists, 
   * then it is removed and placed at the end of the "queue".
   */
  public final void addEntityListener(GFIEntityCallback l) { 

    // Listeners are never duplicated. Re-adding one moves it to the end, so notification order
    // follows the latest registration. Matching uses equals.
    synchronized(listeners) {
       
       if (!listeners.contains(l)) {
          listeners.add(l);
       }
       else {
          listeners.remove(l);
          listeners.add(l);
       }
       
    }

  }

      
  /**
  * Remove Entity Listener from the key.
  */
  public final void removeEntityListener(GFIEntityCallback l) {
   
    synchronized(listeners) {
    
      if (listeners.contains(l)) {
         if (listeners.remove(l)) {
            cat.debug("Entity Listener Removed.");
         }
         else {
            cat.debug("Entity Listener Removal Failed!");
         }
      }
      
    }
       
  }

   
  /**
   * Notify all listeners for a particular object, passing a type
   * as to what happened to the Entity Listener.
   */
  public final void notifyEntityListeners(int type) {

    // Callbacks run while this lock is held. Other threads adding or removing listeners on this
    // key wait. The walk is over a copy, so a callback may add or remove listeners on this key.
    synchronized(listeners) {
    
      Iterator i = new ArrayList(listeners).iterator();
      while (i.hasNext()) {
         GFIEntityCallback l_cb = (GFIEntityCallback) i.next();
         // Each callback receives the event type, this key's entity and the target entity it was
         // registered with.
         l_cb.getEntityListener().notify(type,e,l_cb.getTargetEntity());
      }
      
    }

  }

}
