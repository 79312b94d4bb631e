/*
 * Sends filtered log messages to the Unity side through UnityMsgHelper instead of Android's log,
 * tagging each message with a numeric level.
 */
package com.cysavo.core.log;

import com.cysavo.core.unity.UnityMsgHelper;

public class LogUnity extends LogBase
{
    @Override
    protected void logV(String data)
    {
        // Levels 0 to 4 mirror the ones LogBase passes to canLog for v through e.
        UnityMsgHelper.sendMsg_SDK2C_Base_Log( 0, data );
    }

    @Override
    protected void logD(String data)
    {
        UnityMsgHelper.sendMsg_SDK2C_Base_Log( 1, data );
    }
    @Override
    protected void logI(String data)
    {
        UnityMsgHelper.sendMsg_SDK2C_Base_Log( 2, data );
    }
    @Override
    protected void logW(String data)
    {
        UnityMsgHelper.sendMsg_SDK2C_Base_Log( 3, data );
    }
    @Override
    protected void logE(String data)
    {
        UnityMsgHelper.sendMsg_SDK2C_Base_Log( 4, data );
    }
}
