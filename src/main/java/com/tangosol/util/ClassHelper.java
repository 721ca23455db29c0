package com.tangosol.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
* Reflection helpers.
*/
public abstract class ClassHelper
    {
    /**
    * Invoke the public static method of the class with the given name whose
    * parameters accept the arguments.
    */
    public static Object invokeStatic(Class clz, String sName, Object[] aoParam)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
        {
        // The first match in getMethods order wins; when several overloads accept the arguments,
        // which one runs is not fixed.
        Method method = findMethod(clz, sName, aoParam, true);
        // An exception thrown by the method comes back wrapped in InvocationTargetException.
        return method.invoke(null, aoParam);
        }

    /**
    * Invoke the public method of the object with the given name whose
    * parameters accept the arguments.
    */
    public static Object invoke(Object o, String sName, Object[] aoParam)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
        {
        // The object must not be null.
        Method method = findMethod(o.getClass(), sName, aoParam, false);
        return method.invoke(o, aoParam);
        }

    /**
    * Find a public method by name whose parameters accept the arguments.
    */
    private static Method findMethod(Class clz, String sName, Object[] aoParam, boolean fStatic)
            throws NoSuchMethodException
        {
        // getMethods lists only public methods, inherited ones included.
        Method[] aMethod = clz.getMethods();
        for (int i = 0, c = aMethod.length; i < c; i++)
            {
            Method method = aMethod[i];
            if (method.getName().equals(sName)
                && Modifier.isStatic(method.getModifiers()) == fStatic
                && isAssignable(method.getParameterTypes(), aoParam))
                {
                return method;
                }
            }
        throw new NoSuchMethodException(clz.getName() + '.' + sName);
        }

    /**
    * Check whether the arguments can be passed to the parameter types.
    */
    private static boolean isAssignable(Class[] aclzParam, Object[] aoParam)
        {
        if (aclzParam.length != aoParam.length)
            {
            return false;
            }
        for (int i = 0, c = aclzParam.length; i < c; i++)
            {
            Object o   = aoParam[i];
            Class  clz = aclzParam[i];
            // A null argument matches any reference parameter but no primitive one; a primitive
            // parameter needs exactly its own wrapper, so an Integer does not match a long
            // parameter.
            if (clz.isPrimitive()
                    ? o == null || !isBoxOf(o.getClass(), clz)
                    : o != null && !clz.isInstance(o))
                {
                return false;
                }
            }
        return true;
        }

    /**
    * Check whether the class is the wrapper of the primitive type.
    */
    private static boolean isBoxOf(Class clzBox, Class clzPrimitive)
        {
        try
            {
            // Wrapper classes hold their primitive class in the static TYPE field; a class without
            // that field fails the lookup and gives false.
            return clzBox.getField("TYPE").get(null) == clzPrimitive;
            }
        catch (ReflectiveOperationException e)
            {
            return false;
            }
        }

    /**
    * An empty argument array.
    */
    public static final Object[] VOID = new Object[0];
    }
