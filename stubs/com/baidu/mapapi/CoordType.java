// Stand-in for com.baidu.mapapi.CoordType of the Baidu map SDK (map renderer; outside code the tree
// lacks): the coordinate systems.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
