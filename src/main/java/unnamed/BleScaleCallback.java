/*
 * Turns Bluetooth events from the BLE service into Handler messages for ScaleManager, and decodes
 * two kinds of scale data: scan advertisements filtered by device name in onDataReceived, and
 * 20-byte notification frames in onRawDataReceived. Both paths read fixed byte offsets into an
 * MWeight or a float array, convert weights through owner.scaleJni and the ScaleManager helpers,
 * and post the result to owner.handler. The two paths share mutable counters and the last seen
 * unit on the owner, so what a reading means can depend on the readings before it. A stable frame
 * from a recognised scale type also sends a 16-byte user profile frame back through BLEService,
 * but only when a user is set.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.jalbetec.scale.model.MUser;
import com.jalbetec.scale.model.MWeight;
import com.jalbetec.scale.service.BLEService;

/**
 * Keeps no state of its own: every counter and the remembered unit live on owner, and both
 * decoding paths read and write them.
 */
final class BleScaleCallback implements BleCallback{

    final ScaleManager owner;

    BleScaleCallback(ScaleManager parent){
        owner = parent;
    }

    @Override
    public void onBluetoothOn() {
        // Posting instead of calling the listener directly makes listener code run on the
        // handler's thread rather than on the thread that raised the event.
        owner.handler.sendEmptyMessage(ScaleManager.msgBluetoothOn);
    }

    @Override
    public void onBluetoothOff() {
        owner.handler.sendEmptyMessage(ScaleManager.msgBluetoothOff);
    }

    @Override
    public void onDataReceived(BluetoothDevice device, byte[] advertisement) {
        // Advertisements that have no device or no device name are dropped before any message is
        // posted, including msgDeviceFound.
        if (null == device || null == device.getName()) {
            return;
        }

        // The name check is a case-insensitive match on a fixed substring. Every advertisement
        // that passes it posts msgDeviceFound, even when byte 7 then rules out a weight reading.
        if(device.getName().toLowerCase().contains("jalbetec")){

            Message msg = new Message();
            msg.what = ScaleManager.msgDeviceFound;
            msg.obj = device;
            owner.handler.sendMessage(msg);

            // Byte 7 must be 3 or 4, the same values as owner.typeDualUnit and
            // owner.typeWeightOnly; for any other value only msgDeviceFound is sent. Bytes 8 to 12
            // are then read at fixed offsets.
            if(advertisement[7] == 4 || advertisement[7] == 3){
                // msg2.what stays 0 unless a branch below sets it. ScaleMessageHandler ignores
                // what 0, so such a reading still sends its raw-data message but reaches no
                // listener.
                Message msg2 = new Message();
                msg2.obj = device;
                Bundle bundle = new Bundle();

                // Two-byte scratch buffer, used first for the weight and then, on the third body
                // read, for the water value.
                byte[] tmp = new byte[2];

                //体重
                tmp[0] = advertisement[8];
                tmp[1] = advertisement[9];

                // The two-byte raw count goes through the native converter. w stays unrounded, and
                // every body formula below uses it.
                float w = owner.scaleJni.getNewScaleWeight(ByteUtils.bytesToInt(tmp));

                //单位
                int u = (advertisement[11] & 0xff);

                // Water stays 0 unless the third body read supplies it. It is always sent as the
                // fifth entry of the weight array.
                float water = 0;
                // Byte 10 picks the path: 0 posts a realtime weight, 1 steps the body-read
                // counter, and any other value leaves msg2.what at 0.
                if(advertisement[10] == 0){
                    msg2.what = ScaleManager.msgSimpleRealtimeWeight;

                    // Remembers the unit from byte 11 for later readings with byte 10 equal to 1,
                    // because in those readings byte 11 also starts the water value.
                    // onRawDataReceived reads and writes the same field.
                    owner.unit = u;
                }else if(advertisement[10] == 1){

                    // bodyReadCount runs 1, 2, 3 and then goes back to 0. The first reading posts
                    // a stable weight, the second is sent with what 0, and the third resets the
                    // counter and tries the body parameters. Example: five such readings in a row
                    // act as stable, ignored, body, stable, ignored. Realtime readings don't reset
                    // the counter.
                    owner.bodyReadCount ++;
                    if(owner.bodyReadCount == 1){
                        msg2.what = ScaleManager.msgSimpleStableWeight;
                    }else if(owner.bodyReadCount == 3){
                        owner.bodyReadCount = 0;
                        tmp[0] = advertisement[11];
                        tmp[1] = advertisement[12];
                        // Here bytes 11 and 12 hold water, which is why u is replaced by
                        // owner.unit after this block.
                        water = ByteUtils.bytesToInt(tmp);

                        // When water is not above 0, no body message is built and msg2.what stays
                        // 0, so the listener gets nothing for this reading.
                        if(water > 0){
                            msg2.what = ScaleManager.msgSimpleBodyParam;

                            // A new MWeight is built for every body reading. Without a user, only
                            // the weight is set, and the body fields keep whatever MWeight starts
                            // with.
                            MWeight weight = new MWeight();
                            weight.setWeight(w);

                            if(null != owner.user){
                                //BMI
                                float bmi = ScaleManager.calcBmi(owner.user.getHeight(), weight.getWeight());
                                weight.setBmi(bmi);

                                //Body Fat
                                int boy = owner.user.getSex() == MUser.BOY ? 1 : 0;
                                // boy is 1 for MUser.BOY and 0 otherwise. Example: BMI 22.4, age
                                // 30 and boy give 26.88 + 6.9 - 5.4 - 10.8 = 17.58, stored as 17.5
                                // because formatOneDecimal truncates.
                                float bodyFat = (float) (1.2 * bmi + 0.23 * owner.user.getAge() - 5.4 - 10.8 * boy);
                                weight.setFat(Float.parseFloat(ScaleManager.formatOneDecimal(bodyFat)));

                                //Muscle
                                float height = owner.user.getHeight();
                                int age = owner.user.getAge();
                                float wei = weight.getWeight();
                                float muscle = 0;
                                // Example for a boy of height 170, age 30 and weight 65: 24.4 +
                                // 13.158 - 3.18 - 4.523 + 13 = 42.855, stored as 42.8. The other
                                // branch leaves out the + 13.
                                if(boy != 0){
                                    muscle = (float) (24.4 + height * 7.74 / 100 - 3.18 - 9.8 * age / wei + 13);
                                }else{
                                    muscle = (float) (24.4 + height * 7.74 / 100 - 3.18 - 9.8 * age / wei);
                                }

                                weight.setMuscle(Float.parseFloat(ScaleManager.formatOneDecimal(muscle)));

                                //Sub Fat
                                float subFat = (float) (weight.getFat() * 0.36);
                                // Built from the fat value after it was truncated to one decimal,
                                // so a fat of 17.5 gives 6.3.
                                weight.setSubFat(Float.parseFloat(ScaleManager.formatOneDecimal(subFat)));

                                //Bmr
                                int bmr = 0;
                                // The int cast truncates. A boy of weight 65, height 170 and age
                                // 30 gives 890.5 + 850 - 204 + 66 = 1602.5, stored as 1602.
                                if(boy != 0){
                                    bmr = (int) (13.7 * wei + 5 * height - 6.8 * age + 66);
                                }else{
                                    bmr = (int) (9.6 * wei + 1.8 * height - 4.7 * age + 655);
                                }
                                weight.setBmr(bmr);

                                //Water
                                float w2 = (float) (weight.getWeight() * 0.6);
                                // Water and bone are fixed fractions, 0.6 and 0.05, of the
                                // unrounded weight set above.
                                weight.setWater(Float.parseFloat(ScaleManager.formatOneDecimal(w2)));

                                //Bone
                                float b = (float) (weight.getWeight() * 0.05);
                                weight.setBone(Float.parseFloat(ScaleManager.formatOneDecimal(b)));

                                //Vis Fat
                                float vfat = (float) (4.3 + weight.getBmi() - 22.5);
                                // vfat works out to BMI minus 18.2, and any result at or below 1
                                // becomes 1.4. Example: BMI 22.4 gives 4.2, while BMI 19 gives
                                // 0.8, which is replaced by 1.4.
                                if(vfat <= 1){
                                    vfat = 1.4f;
                                }

                                weight.setVisFat(Float.parseFloat(ScaleManager.formatOneDecimal(vfat)));

                                //Protein
                                float p = owner.calcProtein(weight.getFat(), weight.getMuscle());
                                // Protein, body age and score come from the native library through
                                // owner. They use the truncated fat and muscle set above and the
                                // user's own age.
                                weight.setProtein(p);

                                //Body Age
                                int ba = owner.calcBodyAge(bmi, owner.user.getAge());
                                weight.setBodyAge(ba);

                                //Score
                                int s = owner.calcBodyScore(bmi, weight.getFat());
                                weight.setScore(s);
                            }

                            // Rounded only after every formula above has used the unrounded w.
                            // roundHalf cuts the hundredths digit to 0 or 5.
                            weight.setWeight(ScaleManager.roundHalf(w));

                            // The MWeight is put in the bundle only on this path, so
                            // msgSimpleBodyParam always carries it.
                            bundle.putSerializable("param", weight);
                        }

                    }
                    // Every reading with byte 10 equal to 1 uses the unit remembered from the last
                    // realtime reading. On a new ScaleManager that value starts at 1.
                    u = owner.unit;
                }

                // parseScaleWeight returns kg, a second converted value, the unit and the raw
                // weight. Water is added as a fifth entry, which ScaleMessageHandler passes on
                // only for the stable message.
                float[] dt = owner.parseScaleWeight(w, u);
                bundle.putFloatArray("weight", new float[]{dt[0],dt[1],dt[2],dt[3],water});
                msg2.setData(bundle);

                // Sent even when msg2.what is 0, in which case ScaleMessageHandler drops it.
                owner.handler.sendMessage(msg2);

                // The raw advertisement follows every reading whose byte 7 passed the check.
                // ScaleMessageHandler takes no action on msgRawData.
                Message msg3 = new Message();
                msg3.what = ScaleManager.msgRawData;
                msg3.obj = advertisement;
                owner.handler.sendMessage(msg3);
            }
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        // When ScaleMessageHandler handles this message, it also calls owner.stopScan.
        Message msg = new Message();
        msg.what = ScaleManager.msgConnected;
        msg.obj = device;
        owner.handler.sendMessage(msg);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        Message msg = new Message();
        msg.what = ScaleManager.msgDisconnected;
        msg.obj = device;
        owner.handler.sendMessage(msg);

    }

    @Override
    public void onRawDataReceived(byte[] packet) {
        // Null and empty packets are dropped without any message. Every other packet, even one
        // with the wrong header or length, still ends with msgRawData.
        if(packet != null && packet.length > 0){
            // Only frames that start with owner.frameHeader (16) and are exactly owner.frameLength
            // (20) bytes long are decoded. Offsets 0 to 18 are read, and byte 19 is not.
            if(packet[0] == owner.frameHeader && packet.length == owner.frameLength ){
                // Byte 2 is the scale type, and frames of owner.typeNone are skipped. This test
                // and the type branches below compare the signed byte. The low-voltage test masks
                // it, because 129 can never equal a signed byte, which reads as -127.
                if(packet[2] != owner.typeNone){
                    // data is a two-byte scratch buffer that is refilled before each field. For
                    // the visceral fat byte only data[0] is used.
                    byte[] data = new byte[2];

                    MWeight mw = new MWeight();

                    //存放蓝牙设备类型信息
                    mw.setType(packet[2] & 0xff);

                    data[0] = packet[6] ;
                    data[1] = packet[7] ;

                    // Byte 5 is the command. Realtime frames of types 3 and 4 read byte 6 as the
                    // unit. For types 1 and 3, bytes 6-7 are resistance in tenths on stable frames
                    // and fat in tenths on final frames; a two-byte value of 215 gives 21.5. On
                    // type 3 stable frames byte 6 is read as both unit and resistance.
                    if(packet[5] == owner.cmdRealtime ){
                        if(mw.getType() == owner.typeDualUnit || mw.getType() == owner.typeWeightOnly)
                            mw.setUnit(packet[6]);

                    }else if(packet[5] == owner.cmdStable){
                        if(mw.getType() == owner.typeBodyFat || mw.getType() == owner.typeDualUnit){
                            mw.setResistance(ByteUtils.bytesToInt(data) / 10.0f);
                        }
                        if(mw.getType() == owner.typeDualUnit || mw.getType() == owner.typeWeightOnly)
                            mw.setUnit(packet[6]);

                    }else if(packet[5] == owner.cmdFinal ){
                        if(mw.getType() == owner.typeBodyFat || mw.getType() == owner.typeDualUnit){
                            mw.setFat(ByteUtils.bytesToInt(data) / 10.0f);
                        }else if(mw.getType() == owner.typeWeightOnly){
                            mw.setUnit(packet[6]);
                        }
                    }

                    // Bytes 3 and 4 are the raw weight count, which is converted later according
                    // to the type, through formatWeight or getNewScaleWeight.
                    data[0] = packet[3] ;
                    data[1] = packet[4] ;

                    //存入原始体重
                    mw.setRawWeight(ByteUtils.bytesToInt(data));

                    // Read for every type, whether or not the scale fills them: sub fat, water and
                    // muscle as two-byte values in tenths, BMR from bytes 13-14, body age from
                    // byte 15, and bone in tenths from byte 18.
                    data[0] = packet[8] ;
                    data[1] = packet[9] ;
                    mw.setSubFat(ByteUtils.bytesToInt(data) / 10.0f);

                    data[0] = packet[10] ;

                    // Types 1 and 3 get 1 plus the unsigned byte 10 in tenths; example: byte 10
                    // equal to 45 gives 5.5. All other types get 0.
                    if(mw.getType() == owner.typeBodyFat || mw.getType() == owner.typeDualUnit){
                        if(mw.getType() == owner.typeBodyFat){
                            //内脏脂肪
                            mw.setVisFat(1 + ((data[0] & 0xff)) / 10.0f);
                        }else{
                            mw.setVisFat(1 + ((data[0] & 0xff)) / 10.0f);
                        }
                    }else{
                        mw.setVisFat(0);
                    }
                    data[0] = packet[11] ;
                    data[1] = packet[12] ;
                    mw.setWater(ByteUtils.bytesToInt(data) / 10.0f);

                    data[0] = packet[13] ;
                    data[1] = packet[14] ;
                    mw.setBmr(ByteUtils.bytesToInt(data));

                    mw.setBodyAge(packet[15] & 0xff);

                    data[0] = packet[16] ;
                    data[1] = packet[17] ;
                    mw.setMuscle(ByteUtils.bytesToInt(data) / 10.0f);

                    mw.setBone((packet[18] & 0xff) / 10.0f);

                    // Type 1 converts the raw count by owner.weightUnit through formatWeight. For
                    // units 4 and 2 the result is then halved or multiplied by 0.4535924, before
                    // it is truncated to one decimal.
                    if(packet[2] == owner.typeBodyFat){

                        if(owner.weightUnit == 8){
                            mw.setWeight(Float.parseFloat(ScaleManager.formatOneDecimal(owner.formatWeight(owner.weightUnit, mw.getRawWeight()))));
                        }else{
                            float f = owner.formatWeight(owner.weightUnit, mw.getRawWeight());
                            if(owner.weightUnit == 4){
                                f = f / 2;
                            }else if(owner.weightUnit == 2){
                                f = f * 0.4535924f;
                            }else if(owner.weightUnit == 8){
                                f = f * 6.350293f;
                            }
                            mw.setWeight(Float.parseFloat(ScaleManager.formatOneDecimal(f)));
                        }

                        // A realtime frame sets stableCount to 0, so the next stable frame always
                        // reports. bodyParamCount is not reset here.
                        if(packet[5] == owner.cmdRealtime){
                            //实时体重
                            owner.stableCount = 0;
                            // convertWeightUnit returns three entries (weight, st, unit), which is
                            // the layout the realtime case in ScaleMessageHandler reads.
                            float[] data2 = owner.convertWeightUnit(mw.getRawWeight(), owner.weightUnit);
                            Message msg = new Message();
                            msg.what = ScaleManager.msgRealtimeWeight;
                            msg.obj = data2;
                            owner.handler.sendMessage(msg);
                        }else if(packet[5] == owner.cmdStable){
                            //稳定体重
                            owner.stableCount ++;
                            // stableCount runs 1, 2, 3 and then resets, so only the first of every
                            // three stable frames reports and sends the profile. Example: four
                            // stable frames with no realtime frame between them act on the first
                            // and the fourth. All scale types share this counter.
                            if(owner.stableCount == 1){
                                float[] data2 = owner.convertWeightUnit(mw.getRawWeight(), owner.weightUnit);
                                // The fourth entry is the weight converted above and the fifth is
                                // the resistance. The handler turns the fifth into 1 when it is
                                // above 0.
                                data2 = new float[] {data2[0], data2[1], data2[2], mw.getWeight(), mw.getResistance()};
                                Message msg = new Message();
                                msg.what = ScaleManager.msgStableWeight;
                                msg.obj = data2;
                                owner.handler.sendMessage(msg);
                                // Without a user, the stable weight is still reported, but no
                                // profile frame is sent.
                                if(null != owner.user){
                                    // frame is 16 bytes: bytes 0 to 14 are copied from bytes, and
                                    // byte 15 holds the checksum. Height, age, sex and unit keep
                                    // only their low 8 bits, so a value of 256 is sent as 0. Goal
                                    // weight and goal fat are multiplied by 10 and truncated, and
                                    // only the first two bytes from intToBytes are sent.
                                    byte[] frame = new byte[16];
                                    byte[] bytes = new byte[15];
                                    bytes[0] = (byte) owner.startByte;//起始符
                                    bytes[1] = 16;//帧长度
                                    bytes[2] = 18;//包长度
                                    bytes[3] = (byte) owner.commandId;//命令ID
                                    bytes[4] = 13;//捕获长度
                                    bytes[5] = (byte) owner.typeBodyFat;//目标体脂 秤的种类
                                    bytes[6] = (byte) (owner.user.getHeight() & 0xff);//身高
                                    bytes[7] = (byte) (owner.user.getAge() & 0xff);//年龄
                                    bytes[8] = (byte) (owner.user.getSex() & 0xff);//性别
                                    bytes[9] = (byte) (owner.user.getUnit() & 0xff);//单位
                                    bytes[10] = 0;//保留位
                                    byte[] temp = ByteUtils.intToBytes((int) (owner.user.getGoalWeight() * 10));
                                    bytes[11] = temp[0];//摧发体重
                                    bytes[12] = temp[1];
                                    temp = ByteUtils.intToBytes((int) (owner.user.getGoalFat() * 10));
                                    bytes[13] = temp[0];//摧发体脂
                                    bytes[14] = temp[1];
                                    System.arraycopy(bytes, 0, frame, 0, bytes.length);
                                    //校验和
                                    for (int i = 3; i < bytes.length; i++) {
                                        // frame[15] starts at 0 and adds bytes 3 to 14 in byte
                                        // arithmetic, so it keeps only the low 8 bits; a sum of
                                        // 300 leaves 44. Bytes 0 to 2 are not included.
                                        frame[15] += bytes[i];
                                    }
                                    // The frame goes to BLEService as the "cmd" extra.
                                    // startService passes it to a running service through
                                    // onStartCommand, or starts the service if it isn't running.
                                    Intent service = new Intent(owner.context, BLEService.class);
                                    service.putExtra("cmd", frame);
                                    owner.context.startService(service);
                                }
                            }else if(owner.stableCount == 2){
                            }else if(owner.stableCount == 3){
                                owner.stableCount = 0;
                            }
                        }else if(packet[5] == owner.cmdFinal){
                            //体成分
                            owner.bodyParamCount ++;
                            // Uses the same one-in-three pattern as stableCount, but with its own
                            // counter, which only this branch changes.
                            if(owner.bodyParamCount == 1){
                                //每三次只处理第一次体成分数据
                                float[] data2 = owner.convertWeightUnit(mw.getRawWeight(), owner.weightUnit);
                                // fillBodyMetrics does nothing without a user. With one, it
                                // overwrites BMI, protein, body age and score, using the weight
                                // set above and the fat, muscle and body age read from this frame.
                                owner.fillBodyMetrics(mw);
                                Message msg = new Message();
                                msg.what = ScaleManager.msgBodyParam;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("param", mw);
                                // Three entries from convertWeightUnit. The type 3 branch sends
                                // four entries from parseScaleWeight, and the handler reads only
                                // the first three.
                                bundle.putFloatArray("weight", data2);
                                msg.setData(bundle);
                                owner.handler.sendMessage(msg);
                            }else if(owner.bodyParamCount == 2){
                            }else if(owner.bodyParamCount == 3){
                                owner.bodyParamCount = 0;
                            }
                        }
                    }else if(packet[2] == owner.typeWeightOnly){
                        //磅秤体重
                        mw.setWeight(owner.scaleJni.getNewScaleWeight(mw.getRawWeight()));
                        // Type 4 converts the raw count through the native getNewScaleWeight and
                        // takes the unit from byte 6 of each frame, not from owner.unit. Its final
                        // frames post nothing.
                        if(packet[5] == owner.cmdRealtime){
                            //实时体重
                            owner.stableCount = 0;
                            float[] data2 = owner.parseScaleWeight(mw.getWeight(), mw.getUnit());
                            Message msg = new Message();
                            msg.what = ScaleManager.msgRealtimeWeight;
                            msg.obj = data2;
                            owner.handler.sendMessage(msg);
                        }else if(packet[5] == owner.cmdStable){
                            //稳定体重
                            owner.stableCount ++;
                            if(owner.stableCount == 1){
                                float[] data2 = owner.parseScaleWeight(mw.getWeight(), mw.getUnit());
                                // The fifth entry is 0, so the handler always reports 0 for this
                                // flag on type 4.
                                data2 = new float[] {data2[0], data2[1], data2[2], data2[3], 0};
                                Message msg = new Message();
                                msg.what = ScaleManager.msgStableWeight;
                                msg.obj = data2;
                                owner.handler.sendMessage(msg);
                                if(null != owner.user){
                                    // Same 16-byte profile frame and checksum as in the type 1
                                    // branch, including owner.typeBodyFat in byte 5.
                                    byte[] frame = new byte[16];
                                    byte[] bytes = new byte[15];
                                    bytes[0] = (byte) owner.startByte;//起始符
                                    bytes[1] = 16;//帧长度
                                    bytes[2] = 18;//包长度
                                    bytes[3] = (byte) owner.commandId;//命令ID
                                    bytes[4] = 13;//捕获长度
                                    bytes[5] = (byte) owner.typeBodyFat;//目标体脂 秤的种类
                                    bytes[6] = (byte) (owner.user.getHeight() & 0xff);//身高
                                    bytes[7] = (byte) (owner.user.getAge() & 0xff);//年龄
                                    bytes[8] = (byte) (owner.user.getSex() & 0xff);//性别
                                    bytes[9] = (byte) (owner.user.getUnit() & 0xff);//单位
                                    bytes[10] = 0;//保留位
                                    byte[] temp = ByteUtils.intToBytes((int) (owner.user.getGoalWeight() * 10));
                                    bytes[11] = temp[0];//摧发体重
                                    bytes[12] = temp[1];
                                    temp = ByteUtils.intToBytes((int) (owner.user.getGoalFat() * 10));
                                    bytes[13] = temp[0];//摧发体脂
                                    bytes[14] = temp[1];
                                    System.arraycopy(bytes, 0, frame, 0, bytes.length);
                                    //校验和
                                    for (int i = 3; i < bytes.length; i++) {
                                        frame[15] += bytes[i];
                                    }
                                    Intent service = new Intent(owner.context, BLEService.class);
                                    service.putExtra("cmd", frame);
                                    owner.context.startService(service);
                                }
                            }else if(owner.stableCount == 2){
                            }else if(owner.stableCount == 3){
                                owner.stableCount = 0;
                            }
                        }else if(packet[5] == owner.cmdFinal){
                        }
                    }else if(packet[2] == owner.typeDualUnit){
                        // Stable and final frames of type 3 convert with owner.unit. Before any
                        // realtime frame of this type, that field holds its initial 1 or the last
                        // unit taken from an advertisement.
                        mw.setWeight(owner.scaleJni.getNewScaleWeight(mw.getRawWeight()));
                        if(packet[5] == owner.cmdRealtime){
                            //实时体重
                            owner.stableCount = 0;
                            // Stores the realtime unit, because stable and final frames reuse byte 6
                            // inside the resistance or fat value, and their branches read owner.unit.
                            owner.unit = mw.getUnit();
                            float[] data2 = owner.parseScaleWeight(mw.getWeight(), mw.getUnit());
                            Message msg = new Message();
                            msg.what = ScaleManager.msgRealtimeWeight;
                            msg.obj = data2;
                            owner.handler.sendMessage(msg);
                        }else if(packet[5] == owner.cmdStable){
                            //稳定体重
                            owner.stableCount ++;
                            if(owner.stableCount == 1){
                                float[] data2 = owner.parseScaleWeight(mw.getWeight(), owner.unit);
                                data2 = new float[] {data2[0], data2[1], data2[2], data2[3], mw.getResistance()};
                                Message msg = new Message();
                                msg.what = ScaleManager.msgStableWeight;
                                msg.obj = data2;
                                owner.handler.sendMessage(msg);
                                if(null != owner.user){
                                    // Same 16-byte profile frame and checksum as in the type 1
                                    // branch.
                                    byte[] frame = new byte[16];
                                    byte[] bytes = new byte[15];
                                    bytes[0] = (byte) owner.startByte;//起始符
                                    bytes[1] = 16;//帧长度
                                    bytes[2] = 18;//包长度
                                    bytes[3] = (byte) owner.commandId;//命令ID
                                    bytes[4] = 13;//捕获长度
                                    bytes[5] = (byte) owner.typeBodyFat;//目标体脂 秤的种类
                                    bytes[6] = (byte) (owner.user.getHeight() & 0xff);//身高
                                    bytes[7] = (byte) (owner.user.getAge() & 0xff);//年龄
                                    bytes[8] = (byte) (owner.user.getSex() & 0xff);//性别
                                    bytes[9] = (byte) (owner.user.getUnit() & 0xff);//单位
                                    bytes[10] = 0;//保留位
                                    byte[] temp = ByteUtils.intToBytes((int) (owner.user.getGoalWeight() * 10));
                                    bytes[11] = temp[0];//摧发体重
                                    bytes[12] = temp[1];
                                    temp = ByteUtils.intToBytes((int) (owner.user.getGoalFat() * 10));
                                    bytes[13] = temp[0];//摧发体脂
                                    bytes[14] = temp[1];

                                    System.arraycopy(bytes, 0, frame, 0, bytes.length);
                                    //校验和
                                    for (int i = 3; i < bytes.length; i++) {
                                        frame[15] += bytes[i];
                                    }
                                    Intent service = new Intent(owner.context, BLEService.class);
                                    service.putExtra("cmd", frame);
                                    owner.context.startService(service);
                                }
                            }else if(owner.stableCount == 2){
                            }else if(owner.stableCount == 3){
                                owner.stableCount = 0;
                            }
                        }else if(packet[5] == owner.cmdFinal){
                            //体成分
                            float[] data2 = owner.parseScaleWeight(mw.getWeight(), owner.unit);
                            // Unlike type 1, every final frame is posted, with no counter.
                            // fillBodyMetrics runs before roundHalf, so BMI uses the unrounded
                            // weight.
                            owner.fillBodyMetrics(mw);
                            mw.setWeight(ScaleManager.roundHalf(mw.getWeight()));

                            Message msg = new Message();
                            msg.what = ScaleManager.msgBodyParam;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("param", mw);
                            bundle.putFloatArray("weight", data2);
                            msg.setData(bundle);
                            owner.handler.sendMessage(msg);
                        }
                    }else if((packet[2] & 0xff) == owner.typeLowVoltage){
                        //电池电量低
                        owner.handler.sendEmptyMessage(ScaleManager.msgLowVoltage);
                    }
                }
            }

            // Posted for every non-empty packet, after any decoded message, so the raw frame
            // always arrives last.
            Message msg = new Message();
            msg.what = ScaleManager.msgRawData;
            msg.obj = packet;
            owner.handler.sendMessage(msg);
        }
    }
}
