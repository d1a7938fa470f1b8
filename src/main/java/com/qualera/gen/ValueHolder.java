/*
 * Holds a current value and the one before it; setCurrent shifts current into previous.
 */
package com.qualera.gen;

public class ValueHolder 
{
    public Object previous;
    public Object current;
    
    
    public void commit(){previous = current;}
   
    public void setCurrent(Object value)
    {
        commit();
        current = value;
    }

}
