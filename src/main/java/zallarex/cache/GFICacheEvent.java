package zallarex.cache;

import zallarex.entities.GFIBaseEntity;

/**
 * <code>GFICacheEvent</code> is used to inform when and how a cache is updated.
 */

public class GFICacheEvent
{
	
	/**
	 * cache add
	 */
    public static final int ADD = 0x1;
    
    /**
     * cache update 
     */
    public static final int UPDATE = 0x2;
    
    /**
     * cache delete
     */
    public static final int DELETE = 0x4;
    
    /**
     * cache clear
     */
    public static final int CLEAR = 0x8;

    ///////////////////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////////////////
    private GFIBaseEntity[] object;
    private int type;

    ///////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////
    
    /**
     * Constructs a new GFICacheEvent given the type of event and object that was
     * affected.  All valid ADD, UPDATE or DELETE events will return a
     * GFIBaseEntity[] containing the affected Entities.  CLEAR events will return
     * null for the object.
     * 
     * @param type --> the type of event
     * @param object --> the Entity affected
     */
    GFICacheEvent(int type, GFIBaseEntity[] object)
    {
        this.type = type;
        // The array reference is stored as given. Later changes the caller makes to it show
        // through getObjects().
        this.object = object;
    }

    ///////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////
    
    /**
     * @return int --> type of this event
     */
    public int getType()
    {
        return type;
    }

    /**
     * @return the GFIBaseEntity[] affected by this event or null if CLEAR event
     */
    public GFIBaseEntity[] getObjects()
    {
        return object;
    }
    
	/**
	 * Returns a string representation of this object.
	 * @return String
	 **/
    public String toString()
    {
        // The array is appended as an object, so this prints the type followed by the array's
        // identity string, not its entities. A CLEAR event prints the type followed by "null".
        return new StringBuffer().append(type).append(" ").append(object)
                .toString();
    }
}
