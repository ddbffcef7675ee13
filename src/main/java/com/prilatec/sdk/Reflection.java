/*
 * Loads a class by its fully qualified name and finds its public constructor with getConstructor,
 * then builds an instance from that constructor with createInstance. Both methods log each
 * failure, including a missing class at link time (NoClassDefFoundError), and return null in that
 * case, so callers have to check for null before using the result.
 */
package com.prilatec.sdk;

import java.lang.reflect.Constructor;

/**
 *  리플렉션을 통한 클래스의 생성자를 가져온다, 리플렉션을 통한 부모 객체에 생성은 자식 객체의 타입을 얻을 수 없다.
 * @param <T>
 */
public class Reflection<T> {

    public static Constructor<?> getConstructor(String packageName, Class<?>... type)
    {
        try {
            Class<?> clazz = Class.forName(packageName);
            return clazz.getConstructor(type);
        }
        catch (Exception e) {
            LogUtil.write_Log("Reflection", "[" + packageName + "] package Exception : " + e.getMessage());
            }catch ( NoClassDefFoundError e ){
            LogUtil.write_Log("Reflection", "[" + packageName + "] package  NoClassDefFoundError");
        }

        return null;
    }

    /**
     * The cast to T is unchecked, so a wrong T shows up only where the caller uses the result.
     */
    public T createInstance(Constructor<?> constructor, Object ... param)
    {
        T instance = null;

        try {
            instance = (T)constructor.newInstance(param);
        }
        catch (Exception e) {
            LogUtil.write_Log("Reflection", "[" + constructor.getName() + "] instance Exception : " + e.getMessage());
            }catch ( NoClassDefFoundError e ){
            LogUtil.write_Log("Reflection", "[" + constructor.getName() + "] package  NoClassDefFoundError");
        }

        return instance;
    }
}
