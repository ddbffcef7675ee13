/*
 * Wraps a reflective call in three steps: a constructor picks the class and constructor,
 * setInstanceParam builds the instance when arguments are needed, setMethod looks up a public
 * method on it and run invokes that. Any failure is logged and leaves the field null, so later
 * steps quietly do nothing, and run discards the method's return value.
 */
package ad.helper.openbidding.initialize.testtool.model.network;

import ad.helper.openbidding.OBHLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ReflectObject {
    private Object calledObj = null;
    private Method calledMethod = null;
    private Constructor constructor = null;

    public ReflectObject(String className) {
        try {
            constructor = Class.forName(className).getConstructor();
            calledObj = constructor.newInstance();
        } catch (Exception e) {
            OBHLog.write("", "OBH call instance ReflectObject Exception : " + e.getMessage());
        }
    }

    public ReflectObject(String className, Class<?>... params) {
        try {
            constructor = Class.forName(className).getDeclaredConstructor(params);
            // Calling with no types passes an empty array, not null, so the instance is built here
            // only for an explicit null; otherwise setInstanceParam must follow.
            if (params == null)
                calledObj = constructor.newInstance();
        } catch (Exception e) {
            OBHLog.write("", "OBH call instance ReflectObject Exception : " + e.getMessage());
        }
    }

    public void setInstanceParam(Object... params) {
        try {
            // Lets a non-public declared constructor be called, then restores the flag.
            constructor.setAccessible(true);
            calledObj = constructor.newInstance(params);
            constructor.setAccessible(false);
        } catch (Exception e) {
            OBHLog.write("", "OBH call instance set param ReflectObject Exception : " + e.getMessage());
        }
    }

    public void setMethod(String methodName, Class<?>... params) {
        try {
            if (calledObj != null)
                calledMethod = calledObj.getClass().getMethod(methodName, params);
        } catch (Exception e) {
            OBHLog.write("", "OBH call getMethod Exception : " + e.getMessage());
        }
    }
    public void run(Object... params) {
        try {
            if (calledMethod == null)
                return;
            calledMethod.invoke(calledObj, params);
        } catch (Exception e) {
            OBHLog.write("", "OBH call executeMethod Exception : " + e.getMessage());
        }
    }
    public Object getCalledObj() {
        return calledObj;
    }
}
