package org.fenvedor.library;

public final class R {

    public static final class id {

        public static final int pb = 2131624328;

        public static final int tv = 2131624329;

        public static final int image = 2131624032;

    }

    public static final class drawable {

        public static final int ic_launcher = 2130837813;

    }

    public static final class layout {

        public static final int download_layout = 2130903134;

    }

}
