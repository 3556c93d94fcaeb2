/*
 * One game message of the list IMissionService.gameMessageList returns, as CubeMsg keeps it and
 * hands it to ITalroLixSDK.OnGetCubeMsgListener. A message that could not be read carries only
 * errorCode (the MyException's code).
 */
package com.talrolix.sdk.talrolix.acemsg.data;

public class CubeMsgData {
    public int errorCode;
    public String id;
    public String title;
    public String content;

    public CubeMsgData() {
    }

    public CubeMsgData(int errorCode) {
        this.errorCode = errorCode;
    }
}
