// Stand-in for the NGX MP100 printer's SDK (a device, not to be had here): the alignments that Print asks for.
package com.renvevel.mp100sdk.Enums;

public enum Alignments {
    LEFT,
    CENTER
}
