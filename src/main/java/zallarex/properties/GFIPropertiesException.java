/*
 * Checked exception that carries only a message string, passed to Exception by its single
 * constructor.
 */
package zallarex.properties;

public class GFIPropertiesException extends Exception {

//----
//-- Public methods.
//----
public GFIPropertiesException(
   String message
) {

   // The text is what getMessage() later returns.
   super( message );
}


//----
//-- Private properties.
//----

static final long serialVersionUID = -6291206968330724921L;

} // GFIPropertiesException
