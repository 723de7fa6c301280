// Stand-in for AppFlux's EnergyType: kinds of energy AppFlux stores in ME.
package com.glodblock.github.appflux.common.me.key.type;

public enum EnergyType {
    FE
}
