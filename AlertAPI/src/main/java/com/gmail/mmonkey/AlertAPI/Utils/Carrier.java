package com.gmail.mmonkey.AlertAPI.Utils;

/**
 * Mobile carriers whose e-mail-to-SMS gateways deliver alerts as text messages. The name is the
 * word a player types in /register CARRIER PHONE; the message goes to PHONE@suffix.
 */
public enum Carrier {
    /**
     * The tests expect /carriers to list the names in this order.
     */
    ALLTEL("alltel", "message.alltel.com"),
    ATT("att", "txt.att.net"),
    BOOST("boost", "sms.myboostmobile.com"),
    CRICKET("cricket", "sms.cricketwireless.net"),
    METROPCS("metropcs", "mymetropcs.com"),
    SPRINT("sprint", "messaging.sprintpcs.com"),
    TMOBILE("tmobile", "tmomail.net"),
    USCELLULAR("uscellular", "email.uscc.net"),
    VERIZON("verizon", "vtext.com"),
    VIRGIN("virgin", "vmobl.com");

    private final String name;
    private final String suffix;

    private Carrier(String name, String suffix) {
        this.name = name;
        this.suffix = suffix;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * @return the carrier of that name, ignoring case, or null if there is none
     */
    public static Carrier getCarrier(String name) {
        // A null name matches no carrier because equalsIgnoreCase returns false for null. The
        // first match in declaration order wins.
        for (Carrier c : values()) {
            if (c.name.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }
}
