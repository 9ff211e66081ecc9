package com.wt.calendar_card;

public final class R {
	public static final class color {
		public static final int grid_bg = 0x7f08001e;
		public static final int grid_border = 0x7f08001f;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f090017;
		public static final int activity_vertical_margin = 0x7f090018;
	}

	public static final class drawable {
		public static final int card_grid_bg = 0x7f020024;
		public static final int card_item_bg = 0x7f020025;
		public static final int huma_no = 0x7f020096;
		public static final int huma_today_no = 0x7f02009f;
		public static final int huma_today_yes = 0x7f0200a0;
		public static final int huma_yes = 0x7f0200a1;
		public static final int ic_launcher = 0x7f0200a2;
	}

	public static final class id {
		public static final int cardDay1 = 0x7f0601f5;
		public static final int cardDay2 = 0x7f0601f6;
		public static final int cardDay3 = 0x7f0601f7;
		public static final int cardDay4 = 0x7f0601f8;
		public static final int cardDay5 = 0x7f0601f9;
		public static final int cardDay6 = 0x7f0601fa;
		public static final int cardDay7 = 0x7f0601fb;
		public static final int cardDays = 0x7f0601f4;
		public static final int cardGrid = 0x7f0601fc;
		public static final int cardTitle = 0x7f0601f3;
	}

	public static final class layout {
		public static final int card_cell = 0x7f03002d;
		public static final int card_huma_item_coin = 0x7f03002e;
		public static final int card_huma_item_simple = 0x7f03002f;
		public static final int card_item_simple = 0x7f030030;
		public static final int card_row = 0x7f030031;
		public static final int card_view = 0x7f030032;
	}

	public static final class string {
		public static final int app_name = 0x7f070079;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0a002e;
		public static final int AppTheme = 0x7f0a002f;
		public static final int CalendarCard = 0x7f0a0030;
		public static final int CalendarCard_Cell = 0x7f0a0036;
		public static final int CalendarCard_Day = 0x7f0a0033;
		public static final int CalendarCard_Days = 0x7f0a0034;
		public static final int CalendarCard_Grid = 0x7f0a0035;
		public static final int CalendarCard_Root = 0x7f0a0031;
		public static final int CalendarCard_Title = 0x7f0a0032;
	}
}
