package zallarex.cache;

import java.lang.reflect.Method;

import org.apache.log4j.Category;

/**
 * Applies the same getter rule the cache constructor uses to build columns from a class.
 */
public class ClassValidator
{
   static Category cat = Category.getInstance(ClassValidator.class.getName());

   /**
    * Method to determine if the class has a get method associated with the field name passed in
    * @param p_Class: Class, String: FieldName
    * @return true if get method exists, else false
    */ 
   public static boolean getMethodExists(Class p_Class, String p_FieldName)
   {
      try {
         Method []m = p_Class.getMethods();

         for (int i=0; i<m.length; i++) {
            // The match is case-sensitive, and p_FieldName is the name without the "get" prefix.
            // Any reflection exception is logged, and the answer is false.
            if (m[i].getName().length() >= 4 
                && m[i].getReturnType() != null
                && DataTypes.isValid(m[i].getReturnType())
                && m[i].getParameterTypes().length == 0
                && m[i].getName().startsWith("get") && m[i].getName().substring(3).equals(p_FieldName)) {
                return true;
            }
         }
         // return default
         return false;
      }
      catch (Exception any) { 
         cat.error(any.getMessage()); 
         // return default
         return false;
      }
   }
}
