/*
 * Stand-in for the Xposed framework API (a host program these machines lack): findAndHookMethod
 * keeps the hook for XposedBridge.callHooked, the host's part, to run.
 */
package de.robv.android.xposed;

public class XposedHelpers {
    /**
     * Hooks clazz.methodName; the last argument is the callback, the ones before it the method's
     * parameter types. Throws NoSuchMethodError when the class has no such method.
     */
    public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        int last = parameterTypesAndCallback.length - 1;
        Class<?>[] parameterTypes = new Class<?>[last];
        for (int i = 0; i < last; i++) {
            // Class only; Xposed also takes type names as String.
            parameterTypes[i] = (Class<?>) parameterTypesAndCallback[i];
        }
        try {
            clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
        }
        XposedBridge.addHook(clazz, methodName, (XC_MethodHook) parameterTypesAndCallback[last]);
    }
}
