/*
 * Component that receives lifecycle callbacks from create through destroy, and accepts child
 * components at an Integer index and method hooks tied to a reflected Method.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface LifecycleHandler extends Component {
    public void onCreate();
    public void onStart();
    public void addComponent(Component component, Integer index);
    public void onResume();
    public <S, T, V> void addMethodHook(MethodHook<S, T, V> hook, Method method);
    public void onPause();
    public void onStop();
    public void onDestroy();
}
