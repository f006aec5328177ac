/*
 * Delivers the messages posted by BleScaleCallback to owner.listener on the handler's thread. Each
 * case casts msg.obj or reads the bundle under the keys "weight" and "param", and does nothing
 * when no listener is set. msgRawData and unknown codes, including what 0, are dropped. Weight
 * arrays are read by position, so their layout must match what BleScaleCallback builds.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalbetec.scale.model.MWeight;

@SuppressLint("HandlerLeak")
final class ScaleMessageHandler extends Handler {

    final ScaleManager owner;

    ScaleMessageHandler(ScaleManager parent){
        owner = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ScaleManager.msgConnected:
                if(null != owner.listener){
                    owner.listener.onConnected((BluetoothDevice)msg.obj);
                    // Scanning is stopped only when a listener is set.
                    owner.stopScan();
                }

                break;

            case ScaleManager.msgDisconnected:
                if(null != owner.listener){
                    owner.listener.onDisconnected((BluetoothDevice)msg.obj);
                }
                break;
            case ScaleManager.msgBluetoothOn:
                if(null != owner.listener){
                    owner.listener.onBluetoothOn();
                }
                break;
            case ScaleManager.msgBluetoothOff:
                if(null != owner.listener){
                    owner.listener.onBluetoothOff();
                }
                break;
            case ScaleManager.msgDeviceFound:
                if(null != owner.listener){
                    owner.listener.onDeviceFound((BluetoothDevice)msg.obj);
                }
                break;
            case ScaleManager.msgRealtimeWeight:
                // The array comes from convertWeightUnit (three entries) for type 1 frames or from
                // parseScaleWeight (four entries) for the others. The second argument is therefore
                // st for type 1 and the second converted value for the others.
                float[] dt2 = (float[]) msg.obj;
                if(null != owner.listener &&  null != dt2){
                    owner.listener.onRealtimeWeightMesured(dt2[0], dt2[1], (int) dt2[2]);
                }
                break;
            case ScaleManager.msgStableWeight:
                float dt3[] = (float[]) msg.obj;
                if(null != owner.listener &&  null != dt3){
                    // The fifth entry becomes 1 when it is above 0 and 0 otherwise. It holds
                    // resistance for types 1 and 3 and is always 0 for type 4.
                    owner.listener.onStableWeightMesured(dt3[0], dt3[1], (int) dt3[2], dt3[3], dt3[4] > 0 ? 1 : 0);
                }
                break;
            case ScaleManager.msgBodyParam:
                Bundle bundle1 = msg.getData();
                // Only the first three entries are read. param1 is passed on without a check; both
                // senders always put it.
                float[] dt41 = bundle1.getFloatArray("weight");
                MWeight param1 = (MWeight) bundle1.getSerializable("param");
                if(null != owner.listener && null != dt41){
                    owner.listener.onBodyParamMesured(dt41[0], dt41[1], (int) dt41[2], param1);
                }
                break;
            case ScaleManager.msgLowVoltage:
                if(null != owner.listener){
                    owner.listener.onLowVoltage();
                }
                break;
            // Raw frames and advertisements are posted, but this handler does nothing with them.
            case ScaleManager.msgRawData:
                break;
            case ScaleManager.msgSimpleRealtimeWeight:
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                float[] data = msg.getData().getFloatArray("weight");
                if(null != owner.listener &&  null != data){
                    owner.listener.onSimpleRealtimeWeightMesured(device, data[0], data[1], (int) data[2]);
                }
                break;
            case ScaleManager.msgSimpleStableWeight:
                BluetoothDevice device1 = (BluetoothDevice) msg.obj;
                float[] data1 = msg.getData().getFloatArray("weight");
                if(null != owner.listener &&  null != data1){
                    // data1[4] is the water value. It is always 0 here, because water is only read
                    // on the third body reading.
                    owner.listener.onSimpleStableWeightMesured(device1, data1[0], data1[1], (int) data1[2], data1[3], data1[4]);
                }
                break;
            case ScaleManager.msgSimpleBodyParam:
                BluetoothDevice device2 = (BluetoothDevice) msg.obj;
                float[] data2 = msg.getData().getFloatArray("weight");
                MWeight param2 = (MWeight) msg.getData().getSerializable("param");
                if(null != owner.listener &&  null != data2){
                    // param2 comes from the third body reading and is always set when this message
                    // is sent.
                    owner.listener.onSimpleBodyParamMesured(device2, data2[0], data2[1], (int) data2[2], param2);
                }
                break;
            default:
                break;
        }
    }
}
