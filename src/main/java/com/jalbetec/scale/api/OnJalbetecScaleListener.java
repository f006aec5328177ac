package com.jalbetec.scale.api;

import android.bluetooth.BluetoothDevice;

import com.jalbetec.scale.model.MWeight;

/** 体重秤回调接口
 */
public interface OnJalbetecScaleListener {

    /**
     * 蓝牙打开时回调
     */
		void onBluetoothOn();

    /**
		 * 蓝牙关闭时回调
     */
		void onBluetoothOff();

    /**
		 * 扫描到新设备
     * @param device 发现的设备
     */
		void onDeviceFound(BluetoothDevice device);

    /**
		 * 连接到一个设备
     * @param device 已连接设备
     */
		void onConnected(BluetoothDevice device);

    /**
		 * 断开一个设备的连接
     * @param device 已断开设备
     */
		void onDisconnected(BluetoothDevice device);

    /**
		 * 实时称重回调
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param rweightL 当前重量LB
     */
    void onRealtimeWeightMesured(float mweight, float rweightG, int rweightL);

    /**
		 * 稳定称重回调
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param rweightL 当前重量LB
     * @param bodyfat 体脂
     * @param water 水分
     */
    void onStableWeightMesured(float mweight, float rweightG, int rweightL, float bodyfat, float water);

    /**
		 * 体脂参数测量回调
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param rweightL 当前重量LB
     * @param mDate 体脂的完整数据
     */
    void onBodyParamMesured(float mweight, float rweightG, int rweightL, MWeight mDate);

    /**
		 * 同{@link #onRealtimeWeightMesured(float, float, int)}
     * @param device 当前设备
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param rweightL 当前重量LB
     */
    void onSimpleRealtimeWeightMesured(BluetoothDevice device, float mweight, float rweightG, int rweightL);

    /**
		 * 同{@link #onStableWeightMesured(float, float, int, float, float)}
     * @param device 当前设备
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param rweightL 当前重量LB
     * @param bodyfat 体脂
     * @param water 水分
     */
    void onSimpleStableWeightMesured(BluetoothDevice device, float mweight, float rweightG, int rweightL, float bodyfat, float water);

    /**
		 * 同{@link #onBodyParamMesured(float, float, int, MWeight)}
     * @param device 当前设备
     * @param mweight 当前重量
     * @param rweightG 当前重量g
     * @param rweightL 当前重量LB
     * @param mDate 体脂的完整数据
     */
    void onSimpleBodyParamMesured(BluetoothDevice device, float mweight, float rweightG, int rweightL, MWeight mDate);

    /**
		 * 低电压回调
     */
		void onLowVoltage();
}
