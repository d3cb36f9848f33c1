/*
 * Builds static lookup tables that tie product groups, product types, entity classes and reflected
 * accessor methods together, from each query provider's supported groups and types plus the shared
 * property cache. initialize must run first, because the getters and findProductType only read
 * what it stored. Loading has two phases: provider discovery, then a scan of every property key
 * for each group, in which the class scan finishes before the method scan for the same group. The
 * getters hand out the live static maps, so a change made by one caller is seen by all.
 */
package com.ralbenia.rds.client.util;

import com.ralbenia.rds.client.queryservice.providers.QueryServiceProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class ProductUtil 
{

    private final static Logger logger = Logger.getLogger(ProductUtil.class.getName());
    /**
     * Maps a product group name to the List of product types its provider reported. Its key set
     * also decides which groups get the class and helper scan.
     */
    static HashMap productGrpToTypeMap = new HashMap();
    /**
     * Maps a product type to the first product group that claimed it. A later provider listing the
     * same type does not replace the entry.
     */
    static HashMap typeToProductGrpMap = new HashMap();
    /**
     * Maps a product group to the Class loaded from a property whose key contains "<group>.class".
     */
    static HashMap productGrpToClassMap = new HashMap();
    /**
     * Maps a product group to the single no-arg Method named first in an indexhelper value whose
     * first token contains "List".
     */
    static HashMap productGrpToAltMethodMap = new HashMap();
    /**
     * Maps a product group to the Set of no-arg Methods named in an indexhelper value whose first
     * token has no "List".
     */
    static HashMap productGrpToReflectionMethodMap = new HashMap();    
    /**
     * Maps a Class to the no-arg Method whose result findProductType returns as the product type.
     */
    static HashMap classToProductTypeMethodMap = new HashMap();
    /**
     * Despite the name, this map is keyed by product group name. Each value is a HashMap with
     * returnType, returnTypeIdentifierCall and returnTypeIdentValueCall entries.
     */
    static HashMap classToMethodReturnTypeMap = new HashMap();    
    /**
     * findProductType scans these classes in insertion order. A class is added once per matching
     * key and per initialize call, so the list can hold duplicates.
     */
    static ArrayList validClassList = new ArrayList();
    /**
     * Maps the class named by rds.client.ejbprovider.cache.<group>.class to that group. When
     * several groups name the same class, the last group processed wins.
     */
    static HashMap ClassToProductGrpMap = new HashMap();
    
    /**
     * Each call rereads the properties and providers and adds to the existing maps without
     * clearing them.
     */
    public static void initialize()
    {
        initializeMaps();
    }

    private static void initializeMaps()
    {
        
        Map allProps = SpringUtils.getQueryManager().getServerQueryManager().getPropertyCacheImpl().getAllProperties();
        
        logger.debug("allProps: "+allProps);
        
        List providers = SpringUtils.getQueryManager().getServerQueryManager().getQueryProviders();
        Iterator it=providers.iterator();
        while(it.hasNext())
        {
            QueryServiceProvider qsp = (QueryServiceProvider)it.next();
            Set prodgrps = qsp.getSupportedProductGroups();
            Iterator grpIt=prodgrps.iterator();
            while(grpIt.hasNext())
            {
                String grpName = (String)grpIt.next();
                List types = qsp.getSupportedProductTypes(grpName);
                
                // Only this exact key fills ClassToProductGrpMap. A missing key or a class that
                // fails to load leaves the group out and is only logged.
                Object className = allProps.get("rds.client.ejbprovider.cache."+grpName+".class");
                logger.debug("className: "+className);
                if(className!=null)
                {
                    try 
                    {
                        Class tempClass = Class.forName(className.toString());
                        ClassToProductGrpMap.put(tempClass,grpName);
                    }
                    catch(Exception e)
                    {
                        logger.error("Error populating Cache -> Entity mapping",e);
                    }
                }
                
                // A group whose provider returns null types is never stored in
                // productGrpToTypeMap, so it skips the scans below. If two providers list the same
                // group, the later provider's list replaces the earlier one.
                if(types!=null)
                {
                    getProductGrpToTypeMap().put(grpName,types);
                    Iterator typeList = types.iterator();
                    while(typeList.hasNext())
                    {
                        String aType = (String)typeList.next();
                        if(!getTypeToProductGrpMap().containsKey(aType))
                            getTypeToProductGrpMap().put(aType,grpName);
                    }
                }
            }
            logger.debug("ClassToProductGrpMap: "+ClassToProductGrpMap);
        }
        
        // Runs group by group. The class scan must finish before the second loop, because both of
        // its branches read the class stored here.
        Iterator allProductGrpsIt = getProductGrpToTypeMap().keySet().iterator();
        while(allProductGrpsIt.hasNext())
        {
            String aProductGrp = (String)allProductGrpsIt.next();
            Iterator allPropsIt = allProps.keySet().iterator();
            
            while(allPropsIt.hasNext())
            {
                String key = (String)allPropsIt.next();
                
                // This is a substring match anywhere in the key, so it also matches the
                // ejbprovider.cache key and any key whose group name ends with this one. When
                // several keys match, the last one visited wins, and the HashMap's key order
                // decides which that is.
                if((key.indexOf(aProductGrp+".class"))>=0)
                {
                    String classString = (String)allProps.get(key);
                    try
                    {
                        Class productClass = Class.forName(classString);
                        validClassList.add(productClass);
                        getProductGrpToClassMap().put(aProductGrp,productClass);
                    }
                    catch(Exception e)
                    {
                        logger.error("Error populating Cache -> Entity helper mapping",e);
                    }
                }
            }
            
            Iterator allPropsIt1 = allProps.keySet().iterator();
            
            while(allPropsIt1.hasNext())
            {
                String key = (String)allPropsIt1.next();
                
                if(key.indexOf(aProductGrp+".producttype.method")>=0)
                {
                    String methodString = (String)allProps.get(key);
                    try
                    {
                        Class productClass = (Class)getProductGrpToClassMap().get(aProductGrp);
                        // Passing null parameter types looks up a public no-arg method. If no
                        // class was stored for the group, the NullPointerException is caught and
                        // logged like a lookup failure.
                        Method productTypeMethod = productClass.getMethod(methodString,null);                        
                        getClassToProductTypeMethodMap().put(productClass,productTypeMethod);
                        
                        
                    }
                    catch(Exception e)
                    {
                        logger.error("Error populating Cache -> Entity helper mapping",e);
                    }
                    
                }
                else if(key.indexOf(aProductGrp+".indexhelper")>=0)
                {
                    String indexHelperString = (String)allProps.get(key);
                    Class productClass = (Class)getProductGrpToClassMap().get(aProductGrp);
                    // The value must hold at least one token, because this nextToken call sits
                    // outside any try block.
                    StringTokenizer tokenizer = new StringTokenizer(indexHelperString,":");
                    String methodName = tokenizer.nextToken();
                    
                    // Example: "getA:getB" stores a Set of getA and getB. A first token such as
                    // "getItemList" takes the else branch instead.
                    if (methodName != null && methodName.indexOf("List") == -1)
                    {
                    	Set temp = new HashSet();
                    	
                    	//split with limit -1 keeps empty entries,
                        //which StringTokenizer would skip
                    	String allGetMethods[] = indexHelperString.split(":",-1);                        
                        // Each name is looked up on its own, so one bad name is logged and skipped
                        // while the rest still enter the Set.
                        for(int count = 0;count < allGetMethods.length; count++)
                        {
                        	try
	                        {
                        		Method altMethod = productClass.getMethod(allGetMethods[count],null);
	                            temp.add(altMethod);
                        	}
                        	catch(Exception e)
	                        {
	                            logger.error("Error populating Cache -> Entity helper mapping",e);
	                        }
                        }
                        
                        getProductGrpToReflectionMethodMap().put(aProductGrp, temp);
                    }
                    else
	                {
	                    
	                    // This branch expects four tokens:
	                    // method:entity:identifierCall:identValueCall, with the entity's simple
	                    // name prefixed by the zallarex.entities package. Fewer tokens make
	                    // nextToken throw before the try. Example:
	                    // "getItemList:Item:getId:getValue" stores getItemList,
	                    // zallarex.entities.Item, getId and getValue.
	                    String returnType = "zallarex.entities."+tokenizer.nextToken();
	                    String returnTypeIdentifierCall = tokenizer.nextToken();
	                    String returnTypeIdentValueCall = tokenizer.nextToken();
	                    
	                    try
	                    {
	                        Method altMethod = productClass.getMethod(methodName,null);
	                        // Both maps get this group only if getMethod succeeds.
	                        getProductGrpToAltMethodMap().put(aProductGrp,altMethod);
	                        
	                        HashMap temp = new HashMap();
	                        temp.put("returnType", returnType);
	                        temp.put("returnTypeIdentifierCall", returnTypeIdentifierCall);
	                        temp.put("returnTypeIdentValueCall", returnTypeIdentValueCall);
	                        
	                        getClassToMethodReturnTypeMap().put(aProductGrp,temp);
	                    }
	                    catch(Exception e)
	                    {
	                        logger.error("Error populating Cache -> Entity helper mapping",e);
	                    }
	                    
	                }
                }//if(key.indexOf(aProductGrp+".indexhelper"))
                
            }// while(allPropsIt1.hasNext())
            
        }//while(allProductGrpsIt.hasNext())
        
    }

    /**
     * Like every getter here, returns the live static map itself, so changes made through it
     * affect every later lookup.
     */
    public static HashMap getProductGrpToTypeMap()
    {
       return productGrpToTypeMap; 
        
    }

    public static HashMap getTypeToProductGrpMap()
    {
       return typeToProductGrpMap; 
        
    }    
    
    /**
     * Tries each class in validClassList in order and, for the first class the object is an
     * instance of, invokes its mapped no-arg method and returns the result's toString. A failed
     * invocation is logged and later classes are tried; this covers no mapped method and a null
     * result. A null object, or one matching no class, yields null.
     */
    public static String findProductType(Object productObject)
    {
        Iterator i = validClassList.iterator();
        
        while(i.hasNext())
        {
            
            Class aClass = (Class)i.next();
            
            if(aClass.isInstance(productObject))
            {
                Method m = (Method)getClassToProductTypeMethodMap().get(aClass);
                try
                {
                    Object productType = m.invoke(productObject,null);
                    return productType.toString();
                }
                catch(Exception e)
                {
                    logger.error("Error invoking method in findProductType",e);
                }
            }
        }        
        
        return null;
    }
    
    public static HashMap getProductGrpToClassMap()
    {
       return productGrpToClassMap; 
        
    }    

    public static HashMap getClassToProductTypeMethodMap()
    {
       return classToProductTypeMethodMap; 
        
    }    

    public static HashMap getClassToMethodReturnTypeMap()
    {
       return classToMethodReturnTypeMap; 
        
    }    

    public static HashMap getProductGrpToAltMethodMap() 
    {
        return productGrpToAltMethodMap;
    }

    public static HashMap getClassToProductGrpMap() 
    {
        return ClassToProductGrpMap;
    }

	public static HashMap getProductGrpToReflectionMethodMap() 
	{
		return productGrpToReflectionMethodMap;
	}

	/**
	 * Replaces the whole map. Code still holding the old map from the getter keeps reading the old
	 * one.
	 */
	public static void setProductGrpToReflectionMethodMap(
			HashMap productGrpToReflectionMethodMap) 
	{
		ProductUtil.productGrpToReflectionMethodMap = productGrpToReflectionMethodMap;
	}

}
