/*
 * Picks the wait value for an installation step from the bound text properties: the shared value
 * when useAll is set, otherwise the field for IMAGE, FONT or CONFIG, and 1 for any other sign. For
 * example, with useAll off and font holding "8000", getWaiting(FONT) returns 8000.
 */
package com.jalralor.ethernetflasher.app.ui;

import com.jalralor.netservice.services.udpinstall.InstallingSign;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;

public final class WaitingProgress {

    private final StringProperty all, program, config, font;

    private final BooleanProperty useAll;

    public WaitingProgress(StringProperty all, StringProperty program, StringProperty config,
                           StringProperty font, BooleanProperty useAll) {
        this.all = all;
        this.program = program;
        this.config = config;
        this.font = font;
        this.useAll = useAll;
    }
    /**
     * A null or empty text counts as 0; other non-numeric text makes Long.parseLong throw
     * NumberFormatException.
     */
    private long parse(StringProperty sp){
        String s = sp.get();
        if(s != null && !s.isEmpty()){
            return Long.parseLong(s);
        }
        return 0;
    }
    public long getWaiting(InstallingSign sign) {
        if (useAll.get())
            return parse(all);
        switch (sign) {
            case IMAGE:
                return parse(program);
            case FONT:
                return parse(font);
            case CONFIG:
                return parse(config);
            default:
                return 1;
        }
    }

}
