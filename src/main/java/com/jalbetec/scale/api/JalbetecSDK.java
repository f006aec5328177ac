/*
 * Gives the app one shared object that keeps a single ScaleManager and turns scan, connect and
 * disconnect requests into startService intents for BLEService, each carrying an integer "ble"
 * extra taken from that manager. init must run first, because every other method checks for the
 * manager and quietly does nothing without it. The intents are built and sent with the manager's
 * context, while stop passes the context stored by init to ScaleManager. setUser only stores the
 * user and its unit on the manager and sends nothing to the service.
 */
package com.jalbetec.scale.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.jalbetec.scale.model.MUser;
import com.jalbetec.scale.service.BLEService;

import unnamed.ScaleManager;
import unnamed.BluetoothUtils;

/**
 * 接入此库须开启以下权限：
 * <uses-permission android:name="android.permission.BLUETOOTH" />
 * <uses-permission android:name="android.permission.BLUETOOTH_ADMIN" />
 * <uses-feature
 * android:name="android.hardware.bluetooth_le"
 * android:required="true" />
 * <hr>
 * 先调用{@link #init(Context, OnJalbetecScaleListener)}，初始化完成之后调用{@link #startScan()}开启扫描，发现设备后调用{@link #connect(BluetoothDevice)}
 */
public class JalbetecSDK {
    /**
     * Created on the first call to the() and kept for the life of the process; nothing here resets
     * it.
     */
    private static JalbetecSDK instance;
    private ScaleManager controller;
    private Context context;

    /**
     * The instance made here has no manager yet, so calls other than init have no effect until
     * init runs.
     */
    public static JalbetecSDK the() {
        if(null == instance){
            instance = new JalbetecSDK();
        }
        return instance;
    }

    /**
     * Each call builds a new ScaleManager with the given listener, replacing the earlier one; the
     * context is kept so stop can use it.
     */
    public void init(Context context, OnJalbetecScaleListener listener) {
        this.context = context;
        controller = new ScaleManager(context, listener);
    }

    /**
     * 停止蓝牙服务
     */
    public void stop(){
        if(null != controller) ScaleManager.stopBleService(context);
    }

    /**
     * 开始扫描，扫描到的设备从监听器返回
     */
    public void startScan(){
        if(null != controller) {
            // When BluetoothUtils reports Bluetooth as off, the scan request is dropped and the
            // listener hears nothing.
            if (BluetoothUtils.isBluetoothEnabled()) {
                Intent intent = new Intent(controller.context, BLEService.class);
                // BLEService reads this int under the key "ble" and compares it with its CMD_
                // fields to pick an action.
                intent.putExtra("ble", controller.scanCommand);
                controller.context.startService(intent);
            }
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan(){
        // Unlike the other requests, stopping a scan goes through the manager directly and sends
        // no intent here.
        if(null != controller) controller.stopScan();
    }

    /**
     * 连接设备，可使用扫描到的BluetoothDevice，或者通过地址直接获取
     * @param device 蓝牙设备，可以通过{@link android.bluetooth.BluetoothAdapter#getRemoteDevice(String)}获取
     */
    public void connect(BluetoothDevice device){
        if(null != controller) {
            // A null device returns before any intent is built, so the service is not started.
            if (device == null) {
                return;
            }
            Intent intent = new Intent(controller.context, BLEService.class);
            intent.putExtra("ble", controller.connectCommand);
            // The service reads the device back from EXTRA_DEVICE when it handles a connect.
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            controller.context.startService(intent);
        }
    }

    /**
     * 断开连接
     */
    public void disConnect(BluetoothDevice device){
        if(null != controller) {
            Intent intent = new Intent(controller.context, BLEService.class);
            intent.putExtra("ble", controller.disconnectCommand);
            // BLEService's disconnect handling does not read this device; it drops whatever link
            // it currently holds.
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            controller.context.startService(intent);
        }
    }

    /**
     * 设置用户，为空时忽略
     * @param user 用户信息
     */
    public void setUser(MUser user){
        if(null != controller) {
            // A null user leaves the earlier user and unit in place.
            if (user != null) {
                controller.user = user;
                controller.weightUnit = user.getUnit();
            }
        }
    }

}
