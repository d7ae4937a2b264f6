package net.simonvt.messagebar;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static final int messageBarButtonStyle = 0x7f040297;

    public static final int messageBarContainerStyle = 0x7f040298;

    public static final int messageBarTextStyle = 0x7f040299;
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int mb__item_background_holo_dark = 0x7f080147;

    public static final int mb__list_focused_holo = 0x7f080148;

    public static final int mb__list_longpressed_holo = 0x7f080149;

    public static final int mb__list_pressed_holo_dark = 0x7f08014a;

    public static final int mb__list_selector_background_transition_holo_dark = 0x7f08014b;

    public static final int mb__list_selector_disabled_holo_dark = 0x7f08014c;

    public static final int mb__messagebar_background = 0x7f08014d;

    public static final int mb__messagebar_divider = 0x7f08014e;
  }

  public static final class id {
    private id() {
    }

    public static final int mbButton = 0x7f0a023f;

    public static final int mbContainer = 0x7f0a0240;

    public static final int mbMessage = 0x7f0a0241;
  }

  public static final class layout {
    private layout() {
    }

    public static final int mb__messagebar = 0x7f0d008d;
  }

  public static final class style {
    private style() {
    }

    public static final int MessageBar = 0x7f120126;

    public static final int MessageBar_Button = 0x7f120127;

    public static final int MessageBar_Container = 0x7f120128;

    public static final int MessageBar_Message = 0x7f120129;
  }
}
