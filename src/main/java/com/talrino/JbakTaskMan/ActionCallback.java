/*
 * Base for callbacks that fix a target and an argument when they are built. execute passes both to
 * the subclass's invoke and ignores the int it returns.
 */
package com.talrino.JbakTaskMan;

public abstract class ActionCallback {
    private Object target;
    Object argument;
    
    public ActionCallback(Object target, Object argument){
        this.target = target;
        this.argument = argument;
    }
    
    abstract int invoke(Object arg1, Object arg2);
    
    public final void execute(){
        invoke(target, argument);
    }
}
