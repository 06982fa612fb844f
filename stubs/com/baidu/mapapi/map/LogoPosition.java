// Stand-in for com.baidu.mapapi.map.LogoPosition of the Baidu map SDK (map renderer; outside code the
// tree lacks). The names are the SDK's own spelling.
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionleftBottom, logoPostionleftTop, logoPostionCenterBottom, logoPostionCenterTop,
    logoPostionRightBottom, logoPostionRightTop
}
