/*
 * Keeps Class objects that are registered at runtime and hands them back through plain getters and
 * setters. A lazily created, process-wide instance holds six of them. Two more sit in static
 * fields with static accessors, so they are shared without going through getInstance(). Nothing is
 * set by default, so each getter returns null until its setter has been called.
 */
package com.pelnodor;

public class ClassPathManager {

    private static ClassPathManager instance;
    /**
     * Each instance field starts null and changes only through its setter. The setters do not
     * check their argument, so passing null clears a registration.
     */
    private Class<?> QRCodeResultActivity;
    private Class<?> MainActivity;
    private Class<?> LoginActivity;
    private Class<?> EditUserCodeFragment;
    private Class<?> ImecService;
    private Class<?> NotificationMsgUtil;
    /**
     * These two are static, unlike the fields above, so they are read and written without
     * getInstance() and are not tied to the singleton object.
     */
    private static Class<?> BaseActDetailActivity;
    private static Class<?> PersonalHomePageActivity;
    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     * The first call creates the object and every later call returns that same object.
     */
    public synchronized static ClassPathManager getInstance() {
        if (instance == null) {
            instance = new ClassPathManager();
        }
        return instance;
    }

    public Class<?> getQRCodeResultActivity() {
        return QRCodeResultActivity;
    }

    public void setQRCodeResultActivity(Class<?> qRCodeResultActivity) {
        QRCodeResultActivity = qRCodeResultActivity;
    }
    public Class<?> getMainActivity() {
        return MainActivity;
    }

    public void setMainActivity(Class<?> MainActivity) {
        this.MainActivity = MainActivity;
    }
    public Class<?> getLoginActivity() {
        return LoginActivity;
    }

    public void setLoginActivity(Class<?> LoginActivity) {
        this.LoginActivity = LoginActivity;
    }

    public Class<?> getEditUserCodeFragment() {
        return EditUserCodeFragment;
    }

    public void setEditUserCodeFragment(Class<?> editUserCodeFragment) {
        this.EditUserCodeFragment = editUserCodeFragment;
    }

    public Class<?> getImecService() {
        return ImecService;
    }

    public void setImecService(Class<?> ImecService) {
        this.ImecService = ImecService;
    }

    public Class<?> getNotificationMsgUtil() {
        return NotificationMsgUtil;
    }

    public void setNotificationMsgUtil(Class<?> notificationMsgUtil) {
        NotificationMsgUtil = notificationMsgUtil;
    }

    public static Class<?> getBaseActDetailActivity() {
        return BaseActDetailActivity;
    }

    public static void setBaseActDetailActivity(Class<?> baseActDetailActivity) {
        BaseActDetailActivity = baseActDetailActivity;
    }

    public static Class<?> getPersonalHomePageActivity() {
        return PersonalHomePageActivity;
    }

    public static void setPersonalHomePageActivity (Class<?> personalHomePageActivity) {
        PersonalHomePageActivity = personalHomePageActivity;
    }
}
