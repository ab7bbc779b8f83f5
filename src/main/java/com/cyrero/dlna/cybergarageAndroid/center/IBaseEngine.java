package com.cyrero.dlna.cybergarageAndroid.center;

/**
 * DLNA 引擎控制接口
 */
public interface IBaseEngine {

    /**
     * 启动Dlna引擎(启动控制点)
     * @return
     */
    boolean startEngine();

    /**
     * 停止Dlna引擎(关闭控制点)
     * @return
     */
    boolean stopEngine();

    /**
     * 重新启动DLNA引擎（重新搜索设备）
     * @return
     */

    boolean restartEngine();
    
}
