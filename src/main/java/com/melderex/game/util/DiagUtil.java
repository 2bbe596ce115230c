package com.melderex.game.util;

/**
 * Utility class for diagnostics, such as obtaining the name of the currently executing method/class.
 **/

public final class DiagUtil
{

    /**
     * Returns the class name of the method calling the method that's asking for it.
     * 
     * @return the class name of the method calling the method that's asking for it. 
     */
    
    public static final String getCallingClassName() {
    	return Thread.currentThread().getStackTrace()[ 4 ].getClassName();
    }
    
    
    /**
     * Returns the simple class name of the method calling the method that's asking for it.
     * 
     * @return the simple class name of the method calling the method that's asking for it. 
     */

    public static final String getCallingSimpleClassName() {
    	return StringUtil.getSimpleClassName( Thread.currentThread().getStackTrace()[ 4 ].getClassName() );
    }
    
    
    /**
     * Returns the stack trace element of the calling method.
     *
     * @return the stack trace info for the method that called the method that's asking
     */

    public static final StackTraceElement getCallingStackTrace() {
    	return Thread.currentThread().getStackTrace()[ 4 ];
    }
    
    
    /**
     * Returns the class name of the executing method that's asking for the executing class name.
     * 
     * @return the class name of the executing method. 
     */
    
    public static final String getExecutingClassName() {
    	return Thread.currentThread().getStackTrace()[ 3 ].getClassName();
    }
    
    /**
     * Returns the simple class name of the executing method that's asking for the executing class simple name.
     * 
     * @return the simple class name of the executing method. 
     */
    
    public static final String getExecutingSimpleClassName() {
    	return StringUtil.getSimpleClassName( Thread.currentThread().getStackTrace()[ 3 ].getClassName() );
    }
    
    
    /**
     * Returns the stack trace element of the executing method.
     *
     * @return the stack trace info for the method that's asking
     */
    
    public static final StackTraceElement getExecutingStackTrace() {
    	return Thread.currentThread().getStackTrace()[ 3 ];
    }
    
    
    /**
     * Returns the name of the calling method, not including the class. 
     * 
     * @return the calling method's name.
     */
    
    public static final String getCallinggMethodName() {
    	return Thread.currentThread().getStackTrace()[ 4 ].getMethodName();
    }
    
    
    /**
     * Returns the name of the executing method, not including the class.
     * 
     * @return the executing code's method name.
     */
    
    public static final String getExecutingMethodName() {
    	return Thread.currentThread().getStackTrace()[ 3 ].getMethodName();
    }

}
