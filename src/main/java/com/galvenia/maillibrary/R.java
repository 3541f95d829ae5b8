package com.galvenia.maillibrary;

public final class R {
	private R() {
	}

	public static final class color {
		private color() {
		}

		public static final int maillibrary_head_color_blue = 2130968624;
		public static final int maillibrary_head_color_green = 2130968625;
		public static final int maillibrary_head_color_red = 2130968626;
		public static final int maillibrary_head_color_yellow = 2130968627;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 2131558427;
		public static final int maillibrary_ErrorAppend = 2131558428;
		public static final int maillibrary_ErrorAuthentication = 2131558429;
		public static final int maillibrary_ErrorAuthenticationRequired = 2131558430;
		public static final int maillibrary_ErrorCapability = 2131558431;
		public static final int maillibrary_ErrorCertificate = 2131558432;
		public static final int maillibrary_ErrorCompression = 2131558433;
		public static final int maillibrary_ErrorConnection = 2131558434;
		public static final int maillibrary_ErrorCopy = 2131558435;
		public static final int maillibrary_ErrorCreate = 2131558436;
		public static final int maillibrary_ErrorDefault = 2131558437;
		public static final int maillibrary_ErrorDelete = 2131558438;
		public static final int maillibrary_ErrorDeleteMessage = 2131558439;
		public static final int maillibrary_ErrorDownloadAttachment = 2131558440;
		public static final int maillibrary_ErrorEncryptedMailFail = 2131558441;
		public static final int maillibrary_ErrorExpunge = 2131558442;
		public static final int maillibrary_ErrorFetch = 2131558443;
		public static final int maillibrary_ErrorFetchMessageList = 2131558444;
		public static final int maillibrary_ErrorFile = 2131558445;
		public static final int maillibrary_ErrorGetAuthFactor = 2131558446;
		public static final int maillibrary_ErrorGetAuthPassword_Error = 2131558447;
		public static final int maillibrary_ErrorGmailApplicationSpecificPasswordRequired = 2131558448;
		public static final int maillibrary_ErrorGmailExceededBandwidthLimit = 2131558449;
		public static final int maillibrary_ErrorGmailIMAPNotEnabled = 2131558450;
		public static final int maillibrary_ErrorGmailTooManySimultaneousConnections = 2131558451;
		public static final int maillibrary_ErrorIdentity = 2131558452;
		public static final int maillibrary_ErrorIdle = 2131558453;
		public static final int maillibrary_ErrorInvalidAccount = 2131558454;
		public static final int maillibrary_ErrorMailFoldersFail = 2131558455;
		public static final int maillibrary_ErrorMobileMeMoved = 2131558456;
		public static final int maillibrary_ErrorNamespace = 2131558457;
		public static final int maillibrary_ErrorNeedsConnectToWebmail = 2131558458;
		public static final int maillibrary_ErrorNoMoreMails = 2131558459;
		public static final int maillibrary_ErrorNoRecipient = 2131558460;
		public static final int maillibrary_ErrorNoSender = 2131558461;
		public static final int maillibrary_ErrorNonExistantFolder = 2131558462;
		public static final int maillibrary_ErrorNoop = 2131558463;
		public static final int maillibrary_ErrorParse = 2131558464;
		public static final int maillibrary_ErrorRename = 2131558465;
		public static final int maillibrary_ErrorSendMessage = 2131558466;
		public static final int maillibrary_ErrorSendMessageIllegalAttachment = 2131558467;
		public static final int maillibrary_ErrorSendMessageNotAllowed = 2131558468;
		public static final int maillibrary_ErrorServerDate = 2131558469;
		public static final int maillibrary_ErrorStartTLSNotAvailable = 2131558470;
		public static final int maillibrary_ErrorStorageLimit = 2131558471;
		public static final int maillibrary_ErrorStore = 2131558472;
		public static final int maillibrary_ErrorSubscribe = 2131558473;
		public static final int maillibrary_ErrorTLSNotAvailable = 2131558474;
		public static final int maillibrary_ErrorYahooUnavailable = 2131558475;
	}
}
