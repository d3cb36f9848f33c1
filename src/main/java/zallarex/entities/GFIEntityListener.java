package zallarex.entities;

/**
 * Hears changes of one entity: type is 1 add, 2 update, 4 delete, 8 clear.
 */
public interface GFIEntityListener {
    void notify(int type, GFIBaseEntity updated, GFIBaseEntity target);
}
