package zallarex.entities;

import java.util.ArrayList;

/**
 * The sub-entities an entity holds, e.g. the schedules of a product.
 */
public class GFISubEntityList extends ArrayList {
}
