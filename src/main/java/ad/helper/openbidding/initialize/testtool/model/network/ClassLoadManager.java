/*
 * Finds classes by reflection: getClass loads one by name, and getClasses turns a package name
 * into a path, asks the context's class loader for every resource at it, and walks each as a
 * directory, loading each .class file found under it. Every failure is logged and skipped, so
 * callers get null or a shorter array rather than an exception.
 */
package ad.helper.openbidding.initialize.testtool.model.network;

import ad.helper.openbidding.OBHLog;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ClassLoadManager {

    public static Class getClass(String className) {
        Class ret = null;

        try {
            ret = Class.forName(className);
        } catch (Exception e)    {
            OBHLog.write("", "ClassLoadManager getClassList IOException : "+e.getMessage());
        }
        return ret;
    }
    public static Class[] getClasses(Context context, String packageName) {
        ArrayList classes = new ArrayList();
        try {
            ClassLoader classLoader = context.getClass().getClassLoader();
            // For example "a.b" becomes "a/b".
            String path = packageName.replace('.', '/');
            Enumeration<URL> resources = classLoader.getResources(path);
            List<File> dirs = new ArrayList<File>();
            while (resources.hasMoreElements()) {
                URL resource = resources.nextElement();
                dirs.add(new File(resource.getFile()));
            }
            for (File directory : dirs) {
                classes.addAll(findClasses(directory, packageName));
            }
        } catch (IOException e) {
            OBHLog.write("", "ClassLoadManager getClasses IOException : "+e.getMessage());
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    private static List<Class> findClasses(File directory, String packageName) {
        List<Class> classes = new ArrayList<Class>();
        // A missing directory yields an empty list, not an error.
        if (!directory.exists()) {
            return classes;
        }
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursion extends the package with the folder name, so with package "a.b", the
                // file c/X.class loads as a.b.c.X.
                classes.addAll(findClasses(file, packageName + "." + file.getName()));
            } else if(file.getName().endsWith(".class")) {
                try {
                    // Dropping the six characters of ".class" leaves the binary name, so
                    // "Outer$Inner.class" loads as Outer$Inner.
                    classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
                }catch(ClassNotFoundException e) {
                    OBHLog.write("", "ClassLoadManager findClasses ClassNotFoundException Exception : "+e.getMessage());
                }
            }
        }
        return classes;
    }
}
