/*
 * Loads a binary billing resource (SMS ports, key strings, extension codes, message bodies,
 * prices, per-point fees, prompt templates and promotion entries), then builds each point's
 * message bodies and prompt texts according to a channel flag read from that resource. The
 * constructor's order matters: loadResource fills every array and channelFlag, prepareContents and
 * buildTexts rewrite them, and loadState restores persisted purchase data in between. At run time
 * selectLevel opens a billing point, paint draws the dialog for whichever of the sending, prompt
 * or failure flags is set, and handleKey moves between them. The confirm key starts an
 * SmsSendThread, and the flags paint reads are set through setSending, showSuccess and
 * showFailure; saveState writes the result to a record store.
 */
import cn.com.sina.sms.SINASMS;

import com.qq.sms.QQSMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 计费点管理类
 *
 */
public final class SmsPaymentManager {

	/**
	 * Persisted after the purchase and send-count sections; loadState and saveState read and write
	 * all 25 entries in the same order.
	 */
	public static boolean flags[] = new boolean[25];
	public static boolean bbuy = false;
	/**
	 * loadResource reads this stream section by section, so the sections must appear in exactly
	 * the order parsed there.
	 */
	private static String resourcePath = "/bin/l1.bin";// 计费点资源路径

//计费相关字段变量
	private static QQSMS qqSms; //QQ短信计费
	private static SINASMS sinaSms;//新浪短信计费
	public static Image bgImage;
	private static boolean loaded = false;

	
	/**
	 * Read as the resource's last section. Values 0 and 3 select helper-specific message building
	 * and sending; any other value takes the plain path.
	 */
	private static int channelFlag;

	/**
	 * 短信端口
	 */
	private static String[] phoneNumbers;
	/**
	 * 与短信端口异或的密码
	 */
	private static String[] passwords;
	/**
	 * 异或后的短信端口
	 */
	private static String[] deNumbers;
	/***
	 * 扩展码
	 */
	private static String[] chanelCodes;
	/**
	 * 计费内容集合
	 */
	private static String[] contents;
	/**
	 * 每个计费点需要发送的短信条数和每条的价格
	 */
	public static int[][] feeCounts;
	/**
	 * 相应渠道号扣费
	 */
	private static int[] prices;
	/**
	 * 计费点对应的价格
	 */
	private static int[] fees;
	private static int[] doIndexes;
	/**
	 * 计费点服务名称
	 */
	private static String[] serviceNames;

	public static String[] updateUrls;
	private static String[] texts;

	/**
	 * 计费点对话框控制
	 */
	private static short panelWidth;
	private static short panelHeight;
	private static short panelX;
	private static short panelY;

	private static int confirmKeyCode = 6; // 确认键code
	private static int backKeyCode = 7; // 返回键code

	//计费点是否有效
	private static boolean[] boolValid;
	//当前计费点
	public static byte level = 0;
	//已经购买的商品
	public static boolean[] included = new boolean[6];

	/**
	 * One entry per billing point, each a list of int pairs; handleKey passes results[1][1][1] to
	 * PlayerData.restore when point 1 completes.
	 */
	public static int[][][] results;

	/**
	 * 各计费点已发送的短信条数
	 */
	private static byte[] recordTestCounts = new byte[6];

	/**
	 * 记录名。保存购买情况，已发送条数，标志，总计费支出
	 */
	private static String RECORD_NAME = "CL_GAME_FEE";

	/**
	 * 支出费用
	 */
	private static int totalPaid = 0;

	/**
	 * 推广信息
	 */
	private static String[] recommends;
	/**
	 * Shared by every send and reassigned each time sendSms opens a connection.
	 */
	private static MessageConnection msgConn = null;
	public static String recommendUrl = null;

	/**
	 * 计费界面状态：正在发送，发送成功提示，发送失败提示
	 **/
	private static boolean sendingInProgress = false;
	private static boolean showingPrompt = false;
	private static boolean showingFailure = false;
	/**
	 * Advanced once per painted frame while sending; paint draws sendTick % 4 dots, cycling from
	 * zero to three.
	 */
	private static byte sendTick = 0;
	private static String[] buttonLabels = { "确认", "返回" };
	/**
	 * Built on the first paint of the fee text and cached, so later changes to the panel size do
	 * not move the text area.
	 */
	private static short[] panelRect = null;
	/**
	 * Captured once at class initialisation from Fonts.fontHeight.
	 */
	private static int lineHeight = Fonts.fontHeight;
	private static int reservedIndex = 0;
	/**
	 * Drawn text height minus visible height, set by paint after each frame; a positive value
	 * means the text overflows, which enables scrolling in handleKey.
	 */
	private static int scrollRange = 0;
	/**
	 * Kept between -scrollRange and 0 by handleKey; selectLevel resets it to 0.
	 */
	private static int scrollOffset = 0;
	private static int textColor = 0xffff00;
	private static int highlightColor = 0xffff00;
	private static int spareCounter = 0;
	private static int buttonColor = 0xffff00;

	/**
	 * Opens the existing store; if that fails it creates one with a one-byte placeholder so that
	 * record id 1 exists for setRecord. The record holds 6 booleans, 6 bytes, 25 booleans and an
	 * int, 41 bytes in all. If creation also fails the store stays null, and the outer catch
	 * prints the resulting exception.
	 */
	public final static void saveState() {
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore(RECORD_NAME, false);
		} catch (Exception e) {
		}

		if (recordStore == null) {
			try {
				recordStore = RecordStore.openRecordStore(RECORD_NAME, true);
				byte[] dat = { 0 };
				recordStore.addRecord(dat, 0, 1);
			} catch (Exception e) {
			}
		}

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			try {
				//购买情况
				for (int i = 0; i < included.length; i++) {
					dos.writeBoolean(included[i]);
				}
				//已发送条数
				for (int i = 0; i < recordTestCounts.length; i++) {
					dos.writeByte(recordTestCounts[i]);
				}
				//标志
				for (int i = 0; i < flags.length; i++) {
					dos.writeBoolean(flags[i]);
				}
				//总计费支出
				dos.writeInt(totalPaid);
			} catch (IOException e) {
			}
			dos.close();
			byte[] dat = bos.toByteArray();
			// Overwrites record 1 in place, so the store keeps a single record.
			recordStore.setRecord(1, dat, 0, dat.length);
			recordStore.closeRecordStore();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns silently when no store exists, leaving the defaults. A short record ends in an
	 * exception that is swallowed, leaving the fields read before it updated and the rest
	 * untouched.
	 */
	private static void loadState() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(RECORD_NAME, false);
		} catch (Exception e) {

		}

		if (recordStore == null)
			return;

		try {
			byte[] dat = recordStore.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					dat));
			//购买情况
			for (int i = 0; i < included.length; i++) {
				included[i] = dis.readBoolean();
			}
			//已发送条数
			for (int i = 0; i < recordTestCounts.length; ++i) {
				recordTestCounts[i] = dis.readByte();
			}
			//标志
			for (int i = 0; i < flags.length; i++) {
				flags[i] = dis.readBoolean();
			}
			//总计费支出
			totalPaid = dis.readInt();
			dis.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {

		}
	}

	/**
	 * loadResource must run first, because it sets channelFlag and allocates contents, texts, fees
	 * and feeCounts, which the next steps rewrite.
	 */
	public SmsPaymentManager() {

		qqSms = new QQSMS(Canvas.instance);
		loadResource();
		prepareContents();
		loadState();
		buildTexts();
	}

	/***
	 * 根据不同渠道分别加载计费短信内容
	 */

	private static void prepareContents() {
		// Prefixes every message body in place. For channel 0 the prefix is the extension code,
		// then five helper fields each followed by a space, then the original body.
		switch (channelFlag) {
		case 0:
			for (int i = 0; i < contents.length; i++) {

				contents[i] = chanelCodes[0] + qqSms.getChannelFirst() + " "
						+ qqSms.getChannelSecond() + " "
						+ qqSms.getInterChannel() + " " + qqSms.getTerm() + " "
						+ qqSms.getQQ() + " " + contents[i];
				System.out.println("strContents[" + i + "] " + contents[i]);
			}

			break;
		case 3: {
			// The helper is created only here, so sinaSms exists only when channelFlag is 3, which
			// is also the only case where sendSms uses it.
			sinaSms = new SINASMS(Canvas.instance);
			for (int i = 0; i < contents.length; i++) {
				contents[i] = contents[0] + sinaSms.getChannelFirst() + " "
						+ sinaSms.getChannelSecond() + " "
						+ sinaSms.getInterChannel() + " " + "381" + " "
						+ sinaSms.getSINA() + " " + contents[i];
				System.out.println("strContents[" + i + "] " + contents[i]);
			}

			break;
		}
		default:

			// The plain path puts only the first extension code in front of each body.
			for (int i = 0; i < contents.length; i++) {
				contents[i] = chanelCodes[0] + contents[i];
				System.out.println("strContents[" + i + "] " + contents[i]);
			}

			break;
		}

	}

	/**
	 * 根据不同渠道分别加载计费内容提示文字
	 */
	private static void buildTexts() {

		// Without a positive channel price the templates keep their placeholders and feeCounts
		// stays all zero; the guard also prevents a division by zero below.
		if (prices[0] <= 0)
			return;
		for (int i = 0; i < texts.length; i++) {
			// Every 'S' in the template becomes the first digit of the fee only, so a fee of 20
			// inserts '2'.
			char s = new StringBuffer().append("").append(fees[i]).toString()
					.charAt(0);
			texts[i] = texts[i].replace('S', s);

			char n = '\0';
			int min = 0;
			switch (channelFlag) {
			case 0:
				// Message count: one message if the fee is below the channel price, otherwise fee
				// / price with the remainder dropped. With price 2, fee 6 gives 3, fee 5 gives 2
				// and fee 1 gives 1. Both branches are identical.
				min = fees[i] < prices[0] ? 1 : fees[i] / prices[0];
				break;

			default:
				min = fees[i] < prices[0] ? 1 : fees[i] / prices[0];
				break;
			}
			n = new StringBuffer().append("").append(min).toString()
					.charAt(0);
			texts[i] = texts[i].replace('N', n);
			// handleKey and paint compare recordTestCounts[i] against this target count.
			feeCounts[i][0] = min;

			char p = '\0';

			int pr = 0;
			switch (channelFlag) {
			case 0:
				// Per-message price is the smaller of fee and channel price: fee 6 with price 2
				// gives 2, fee 1 gives 1. sendSms passes it to the channel helpers.
				pr = fees[i] < prices[0] ? fees[i] : prices[0];
				break;

			default:
				pr = fees[i] < prices[0] ? fees[i] : prices[0];
				break;
			}
			p = new StringBuffer().append("").append(pr).toString().charAt(0);
			texts[i] = texts[i].replace('P', p);
			feeCounts[i][1] = pr;

			// The first service name is appended to every prompt text. The loop indexes fees and
			// feeCounts by the text index, so fees must have at least as many entries as texts.
			texts[i] = new StringBuffer().append(texts[i]).append(
					serviceNames[0]).toString();

			System.out.println("texts[" + i + "]=" + texts[i]);

		}
	}

	/**
	 * 加载各渠道用户信息 ,接入商 手机号（短信端口）
	 */
	public final static void fetchChannelInfo() {
		// When ChannelConfig reports an id, it overrides slot 0 of the numbers, extension codes,
		// prices and service names, using channels entries 0, 2 and 3. It needs loadResource to
		// have allocated those arrays. A non-numeric price makes parseInt throw
		// NumberFormatException.
		ChannelConfig disConfig = new ChannelConfig();
		if (disConfig.getChannelId() != null) {
			phoneNumbers[0] = disConfig.getChannelId();
			System.out.println("getChannelNumber :" + phoneNumbers[0]);

			chanelCodes[0] = disConfig.channels == null ? null
					: disConfig.channels[0];
			System.out.println("getChannelCode :" + chanelCodes[0]);

			prices[0] = disConfig.channels == null ? 0 : Integer
					.parseInt(disConfig.channels[2]);
			System.out.println("getChannelPrice :" + prices[0]);

			serviceNames[0] = disConfig.channels == null ? null
					: disConfig.channels[3];
			System.out.println("getSpName :" + serviceNames[0]);
		}

	}

//////////////////////////////////////////加载计费资源文件流程//////////////////////////////////////////
	/***
	 * 加载计费资源文件
	 * 手机号码，密码，扩展码，内容，价格等
	 */
	private void loadResource() {
		// Each section is an int count followed by that many items. Any exception, including a
		// missing resource, is printed and stops parsing, leaving later arrays null and
		// channelFlag at 0.
		DataInputStream is = new DataInputStream(getClass().getResourceAsStream(
				resourcePath));
		int length = 0;
		try {
			{//手机号
				length = is.readInt();
				System.out.println("number len =" + length);

				phoneNumbers = new String[length];
				for (int i = 0; i < length; i++) {
					phoneNumbers[i] = is.readUTF();
					System.out.println("number=" + phoneNumbers[i]);
				}
			}
			{
				int l = is.readInt();//密码，与手机号异或
				System.out.println("password len =" + l);

				passwords = new String[l];
				deNumbers = new String[l];
				for (int i = 0; i < l; i++) {
					passwords[i] = is.readUTF();
					System.out.println("password[" + i + "] loaded");
					// Index i also reads phoneNumbers, so the password count must not exceed the
					// number count or an index exception ends parsing.
					deNumbers[i] = xor(phoneNumbers[i], passwords[i]);
					System.out.println("number[" + i + "]=" + deNumbers[i]);
				}
			}
			{
				length = is.readInt();
				System.out.println("chanel len =" + length);// 扩展码
				chanelCodes = new String[length];
				for (int i = 0; i < length; i++) {
					chanelCodes[i] = is.readUTF();
					System.out.println("chanel=" + chanelCodes[i]);
				}
			}
			{
				length = is.readInt();
				contents = new String[length];
				System.out.println("contents len =" + length);// 短信内容
				for (int i = 0; i < length; i++) {
					contents[i] = is.readUTF();
					System.out.println("contents[" + i + "]=" + contents[i]);
				}
			}
			{
				length = is.readInt();
				prices = new int[length];
				System.out.println("price len =" + length);// 价格
				for (int i = 0; i < length; i++) {
					prices[i] = is.readInt();
					System.out.println("price[" + i + "]" + " = " + prices[i]
							+ " ");
				}
			}
			{
				length = is.readInt();
				fees = new int[length];
				// Allocated here with one row per fee; buildTexts fills both columns.
				feeCounts = new int[length][2];
				System.out.println("fee len =" + length);// 费用分布
				for (int i = 0; i < length; i++) {
					fees[i] = is.readInt();
					System.out.println("fee[" + i + "]" + " = " + fees[i] + " ");
				}
			}
			{
				length = is.readInt();
				doIndexes = new int[length];
				System.out.println("doIndex len =" + length);
				for (int i = 0; i < length; i++) {
					doIndexes[i] = is.readInt();
					System.out.println("doIndex[" + i + "]" + " = "
							+ doIndexes[i] + " ");
				}
			}
			{
				length = is.readInt();
				boolValid = new boolean[length];
				System.out.println("boolValid len = " + length);// 计费点是否有效
				for (int i = 0; i < length; i++) {
					boolValid[i] = is.readBoolean();
					System.out.println("VALID[" + i + "]=" + boolValid[i]);
				}
			}

			{
				length = is.readInt();
				results = new int[length][][];
				System.out.println("RESULT len =" + length);
				for (int i = 0; i < length; ++i) {
					int ids = is.readInt();
					// Each point holds ids rows of two ints, read row by row.
					results[i] = new int[ids][2];
					for (int j = 0; j < results[i].length; ++j) {
						for (int k = 0; k < results[i][j].length; ++k) {
							results[i][j][k] = is.readInt();
							System.out.print("RESULT[" + i + "]" + "[" + j
									+ "]" + "[" + k + "] ="
									+ results[i][j][k] + "   ");
						}
					}
					System.out.println();
				}
			}
			{
				length = is.readInt();
				serviceNames = new String[length];// 服务名称
				System.out.println("strServices len =" + length);
				for (int i = 0; i < length; i++) {
					serviceNames[i] = is.readUTF();
					System.out.println("strServices[" + i + "]="
							+ serviceNames[i]);
				}
			}
			{
				length = is.readInt();
				updateUrls = new String[length];
				System.out.println("strUpdate len =" + length);// 更新链接
				for (int i = 0; i < length; i++) {
					updateUrls[i] = is.readUTF();
					System.out.println("strUpdate[" + i + "]=" + updateUrls[i]);
				}
			}
			{
				length = is.readInt();
				texts = new String[length];
				System.out.println("texts len =" + length);// 总提示文本
				for (int i = 0; i < length; i++) {
					texts[i] = is.readUTF();
				}
			}
			{
				length = is.readInt();// 推广信息
				recommends = new String[length];
				System.out.println("strRecommand len =" + length);
				for (int i = 0; i < length; i++) {
					recommends[i] = is.readUTF();
					System.out
							.println("strRecommand[" + i + "]=" + recommends[i]);
					// Entries starting with '#' are cleared to null. An empty entry makes
					// charAt(0) throw, which aborts the rest of parsing, channelFlag included.
					if (recommends[i].charAt(0) == '#') {
						recommends[i] = null;
					}
				}
				// 推广位显示的文字
				Game.message = recommends[0];

				// 推广接口
				recommendUrl = recommends[1];
			}

			// 获取渠道认证标识
			{
				// Last section; prepareContents, buildTexts, verifyCode and sendSms all branch on
				// it.
				channelFlag = is.readInt();
				System.out.println("CHANNEL_FLAG=======" + channelFlag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each byte of s1 is XORed with every byte of s2 in turn, so it ends up XORed with the
	 * combined XOR of all s2 bytes. Keys 0x01 and 0x03 combine to 0x02, turning '0' (0x30) into
	 * '2' (0x32). Applying the same key twice restores the input. Bytes use the platform default
	 * encoding.
	 */
	private final static String xor(String s1, String s2) {
		byte[] _s1 = s1.getBytes();
		byte[] _s2 = s2.getBytes();
		for (int i = 0; i < _s1.length; i++) {
			for (int j = 0; j < _s2.length; j++) {
				_s1[i] = (byte) (_s2[j] ^ _s1[i]);
			}
		}
		return new String(_s1);
	}

	/***
	 * 发送计费短信
	 * @param idx 计费点序号
	 * @return 发送成功时返回true
	 */

	public final static boolean verifyCode(int idx) {
		switch (channelFlag) {
		case 0: {
			if (sendSms(deNumbers[0], contents[idx]).equals(
					xor(phoneNumbers[0], passwords[0]))) {
				return true;
			} else {
				return false;
			}
		}
		case 3: {
			if (sendSms(deNumbers[0], contents[idx])
					.equals(xor(phoneNumbers[0], passwords[0]))) {
				return true;
			} else {
				return false;
			}
		}

		default: {
			if (sendSms(deNumbers[0], contents[idx]).equals(
					xor(phoneNumbers[0], passwords[0]))) {
				return true;
			} else {
				return false;
			}
		}
		}
	}

	/**
	 * Holds the last reply from either channel helper: entry 0 is message text and entry 1 is
	 * appended to the destination address.
	 */
	private static String[] strQQ;

	/**
	 * Waits 100 ms first. Channels 0 and 3 ask their helper for a message at feeCounts[level][1],
	 * using the current level rather than the body's index. Channel 0 sends the helper text, a
	 * space and the body, and channel 3 sends only the helper text. Other channels send the body
	 * unchanged to dest. Any exception is printed and "false" is returned.
	 */
	private static String sendSms(String dest, String content) {
		try {
			Thread.sleep(100);
			TextMessage message = null;

			switch (channelFlag) {
			case 0: {
				strQQ = qqSms.requestSMS(feeCounts[SmsPaymentManager.level][1]);

				msgConn = (MessageConnection) Connector.open(dest
						+ strQQ[1]);
				message = (TextMessage) msgConn
						.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(strQQ[0] + " " + content);

				break;
			}
			case 3: {
				strQQ = sinaSms.requestSMS(feeCounts[SmsPaymentManager.level][1]);

				msgConn = (MessageConnection) Connector.open(dest
						+ strQQ[1]);
				message = (TextMessage) msgConn
						.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(strQQ[0]);

				break;
			}
			default:
				msgConn = (MessageConnection) Connector.open(dest);
				message = (TextMessage) msgConn
						.newMessage(MessageConnection.TEXT_MESSAGE);

				message.setPayloadText(content);
				break;
			}

			msgConn.send(message);
			msgConn.close();
			return dest;
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

		return "false";
	}

	/**
	 * 打开链接
	 * 
	 * @param url
	 *            链接
	 * @param exit
	 *            未使用
	 */
	public final static void openUrl(String url, boolean exit) {
		// Null or empty URLs are ignored. Game.exitPending is cleared before the request.
		if (url == null || "".equals(url))
			return;

		Game.exitPending = false;
		try {
			Thread.sleep(200);
			Canvas.instance.platformRequest(url);
			Thread.sleep(200);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clearing keys afterwards discards presses that arrive while the platform request is
		// running.
		Input.clearKeys();
	}

	/**
	 * Ignored until the game has started. Dialog state is reset before the validity check, so an
	 * invalid point still clears it but changes no state. When recursive, an unpurchased point
	 * opens the billing dialog (state 24), a purchased non-zero point goes to state 31, and
	 * purchased point 0 does nothing. Otherwise the send count restarts at 0 and the dialog opens.
	 */
	public final static void selectLevel(byte next, boolean recursive) {
		if (Game.gameStarted == 0) {
			return;
		}

		level = next;
		Input.clearKeys();
		Game.actionCounter = 0;
		scrollOffset = 0;
		sendTick = 0;
		showingFailure = false;
		showingPrompt = false;
		sendingInProgress = false;
		if (!boolValid[level]) {
			return;
		}
		if (recursive) {
			if (!included[next]) {
				Game.changeState(24);
				return;
			}
			if (next != 0) {
				Game.changeState(31);
			}
			return;
		}
		recordTestCounts[level] = 0;
		Game.changeState(24);
	}

	/**
	 * Uses the absolute key code. With overflowing text, 50 or 1 scrolls up and 56 or 2 scrolls
	 * down (50 and 56 are the MIDP codes for keys 2 and 8), 10 pixels at a time.
	 */
	public final static void handleKey(int keyCode) {
		if (keyCode == 0) {
			return;
		}
		Game.actionCounter = 0;
		int key = Math.abs(keyCode);
		// 文本超出显示区域时，上下键用于滚动
		if (scrollRange > 0) {
			if (key == 50 || key == 1) {
				// Clamped at 0: an offset of -5 becomes 0, not 5.
				scrollOffset = scrollOffset + 10 >= 0 ? 0 : scrollOffset + 10;
				return;
			}
			if (key == 56 || key == 2) {
				// With scrollRange 25 and offset -20, 20 >= 15, so the offset snaps to -25 instead
				// of going to -30.
				scrollOffset = -scrollOffset >= scrollRange - 10 ? -scrollRange
						: scrollOffset - 10;
				return;
			}
		}
		if (showingPrompt) {
			if (key == confirmKeyCode) {
				showingPrompt = false;
				// If the sent count has not reached the target, confirm only hides the prompt and
				// the fee panel shows again.
				if (recordTestCounts[level] >= feeCounts[level][0]) {
					included[level] = true;
					// Single-message points reset their counter so they can be bought again;
					// multi-message points keep the full count.
					if (feeCounts[level][0] == 1) {
						recordTestCounts[level] = 0;
					}
					saveState();
					switch (level) {
					case 0:
						Game.changeState(Game.previousState);
						break;
					case 1:
						// Refills the player's stats and vitals, grants 80 invincible ticks,
						// restores data from results[1][1][1], then enters state 4.
						Game.player.stats[0] = Game.player.stats[1];
						Game.player.stats[2] = Game.player.stats[3];
						Game.player.vitals[0] = Game.player.vitals[1];
						Game.player.vitals[2] = Game.player.vitals[3];
						Game.player.invincibleTicks = 80;
						PlayerData.restore(results[level][1][1]);
						Game.player.handleAction(0, -1, true);
						Game.changeState(4);
						break;
					case 2:
						Game.changeState(Game.previousState);
						break;
					case 3:
						// Point 3 reveals the minimap and saves a record, then continues into
						// point 5's state change.
						Minimap.exploreAllTiles();
						Records.save("EE_CLEARGAME", 1);
						// 继续执行case 5
					case 5:
						Game.changeState(Game.previousState);
						break;
					case 4:
						Game.changeState(Game.previousState);
						break;
					default:
						break;
					}
					Input.clearKeys();
					return;
				}
			}
		} else if (showingFailure) {
			if (key == backKeyCode || key == confirmKeyCode) {
				showingFailure = false;
				return;
			}
		} else {
			// Confirm starts one sender thread; further presses are ignored while
			// sendingInProgress is true.
			if (key == confirmKeyCode && !sendingInProgress) {
				new SmsSendThread().start();
			}
			if (key == backKeyCode && !sendingInProgress) {
				// Back resets the menu index and returns to a state chosen by billing point: 2 for
				// point 0, 23 for point 1, the previous state otherwise.
				Game.menuIndex = 0;
				switch (level) {
				case 0:
					Game.changeState(2);
					break;
				case 1:
					Game.changeState(23);
					break;
				case 2:
					Game.changeState(Game.previousState);
					break;
				case 3:
				case 4:
				case 5:
					Game.changeState(Game.previousState);
					break;
				default:
					break;
				}
				Input.clearKeys();
			}
		}
	}

	/**
	 * Centers the panel in a 360 by 360 area, so width 300 gives x 30. Only the first matching
	 * view is drawn, checked in this order: sending, prompt, failure, then the fee text.
	 */
	public final static void paint(Graphics graphics, short width, short height) {
		panelWidth = width;
		panelHeight = height;
		panelX = (short) ((360 - panelWidth) / 2);
		panelY = (short) ((360 - panelHeight) / 2);
		graphics.setFont(Fonts.font);
		short[] rect = { panelX, panelY, panelWidth, panelHeight };
		TextRenderer.drawBorder(graphics, rect, -2060901335, 10921638);
		if (sendingInProgress) {
			sendTick++;
			graphics.setColor(highlightColor);
			String dots = "";
			for (int i = 0; i < sendTick % 4; i++) {
				dots = dots + ".";
			}
			TextRenderer.drawOutlinedText(graphics, "\u53d1\u9001\u4e2d", 180, 180,
					highlightColor, 0, 33);
			graphics.drawString(dots, 180 + (Fonts.fontWidth << 1), 177, 33);
			return;
		}
		if (showingPrompt) {
			if (level == 0) {
				TextRenderer.drawTextInRect(graphics,
						"\u606d\u559c\u60a8\u5f00\u542f\u5168\u90e8\u5173\u5361\uff0c& \u91cd\u65b0\u5f00\u59cb\u6e38\u620f&\u6b64\u529f\u80fd\u4e0d\u518d\u8981\u6c42\u4ed8\u8d39",
						15, rect, 17, textColor, 0);
			} else if (level == 1) {
				TextRenderer.drawTextInRect(graphics,
						"\u606d\u559c\u60a8\u590d\u6d3b\u6210\u529f\uff0c& \u7ee7\u7eed\u7cbe\u5f69\u5267\u60c5",
						15, rect, 17, textColor, 0);
			} else if (level == 2) {
				TextRenderer.drawTextInRect(graphics,
						"\u606d\u559c\u60a8\u83b7\u5f974000\u91d1\u5e01\uff0c& \u795d\u60a8\u6e38\u620f\u6109\u5feb",
						15, rect, 17, textColor, 0);
			} else if (level == 3) {
				TextRenderer.drawTextInRect(graphics,
						"\u606d\u559c\u60a8\u8d2d\u4e70\u672c\u5173\u5730\u56fe\u6210\u529f\uff0c&\u4efb\u52a1\u7269\u54c1\u6240\u5728\u5730\u6709\u95ea\u52a8\u63d0\u793a& \u91cd\u65b0\u5f00\u59cb\u6e38\u620f & \u672c\u5173\u5730\u56fe\u65e0\u9700\u518d\u5f00\u542f",
						15, rect, 17, textColor, 0);
			} else if (level == 4) {
				TextRenderer.drawTextInRect(graphics,
						"\u606d\u559c\u60a8\u83b7\u5f97\u6b64\u6280\u80fd\uff0c& \u4efb\u610f\u5f00\u542f\u9a74\u5934\u4e4b\u95e8 & \u91cd\u65b0\u5f00\u59cb\u6e38\u620f & \u6b64\u529f\u80fd\u4e0d\u518d\u8981\u6c42\u4ed8\u8d39",
						15, rect, 17, textColor, 0);
			} else if (level == 5) {
				TextRenderer.drawTextInRect(graphics,
						"\u606d\u559c\u60a8\u83b7\u5f97&\u5168\u5c4f\u653b\u51fb\u7684\u6076\u9b54\u4e4b\u63e1\u548c& \u5373\u6b7b\u6548\u679c\u7684\u6b7b\u795e\u6212\u6307 & \u91cd\u65b0\u5f00\u59cb\u6e38\u620f&\u6b64\u529f\u80fd\u4e0d\u518d\u4ed8\u8d39",
						15, rect, 17, textColor, 0);
			}
			TextRenderer.drawOutlinedText(graphics, "\u8fdb\u5165", panelX + 2, panelHeight
					+ panelY - 2, buttonColor, 0, 36);
			return;
		}
		if (showingFailure) {
			TextRenderer.drawTextInRect(graphics,
					"\u53d1\u9001\u5931\u8d25\u4e86\uff01", 0, rect, 17,
					textColor, 0);
			TextRenderer.drawOutlinedText(graphics, buttonLabels[1], panelX + panelWidth - 2,
					panelHeight + panelY - 2, buttonColor, 0, 40);
			return;
		}
		graphics.setColor(textColor);
		// Sent and remaining counts are shown only for points needing more than one message.
		if (feeCounts[level][0] > 1) {
			graphics.drawString("\u5df2\u7ecf\u53d1\u9001"
					+ recordTestCounts[level] + "\u6761", 180, panelHeight
					+ panelY - (Fonts.fontHeight << 1) - 2, 17);
			graphics.drawString("\u8fd8\u9700\u652f\u4ed8"
					+ (feeCounts[level][0] - recordTestCounts[level])
					+ "\u6761", 180, panelHeight + panelY - Fonts.fontHeight
					- 2, 17);
		}
		// Once every message is sent, only the back label is drawn until the prompt takes over.
		if (recordTestCounts[level] == feeCounts[level][0]) {
			TextRenderer.drawOutlinedText(graphics, buttonLabels[1], panelX + 2, panelHeight
					+ panelY - 2, buttonColor, 0, 36);
			return;
		}
		if (panelRect == null) {
			panelRect = new short[] { (short) (panelX + 10),
					(short) (panelY + 6), (short) (panelWidth - 20),
					(short) (panelHeight - (Fonts.fontHeight << 1) - 15) };
		}
		// 滚动条
		if (scrollRange > 0) {
			graphics.setColor(0);
			graphics.drawRect(panelRect[0] + panelRect[2] + 10, panelRect[1], 3,
					panelRect[3]);
			// Thumb offset is |scrollOffset| * (track - lineHeight) / scrollRange, so an offset of
			// -scrollRange puts the thumb at the bottom of the track.
			graphics.fillRect(panelRect[0] + panelRect[2] + 10, panelRect[1]
					+ Math.abs(scrollOffset * (panelRect[3] - lineHeight)
							/ scrollRange), 3, lineHeight);
		}
		// The range is computed after drawing, so it takes effect in handleKey and in the next
		// frame.
		scrollRange = TextRenderer.drawTextInRect(graphics, texts[level],
				scrollOffset, panelRect, 17, textColor, 0)
				- panelRect[3];
		TextRenderer.drawOutlinedText(graphics, buttonLabels[0], panelX + 2, panelHeight
				+ panelY - 2, textColor, 0, 36);
		TextRenderer.drawOutlinedText(graphics, buttonLabels[1], panelX + panelWidth - 2,
				panelHeight + panelY - 2, textColor, 0, 40);
	}

	/**
	 * Returns its argument so callers can use it inline.
	 */
	public final static boolean setSending(boolean sending) {
		sendingInProgress = sending;
		return sending;
	}

	/**
	 * Returns the live array, so callers change the counts directly; saveState persists whatever
	 * it holds.
	 */
	public final static byte[] getRecordTestCounts() {
		return recordTestCounts;
	}

	/**
	 * The argument is ignored and the result is always true; handleKey reads the flag on the next
	 * confirm press.
	 */
	public final static boolean showSuccess(boolean unused) {
		showingPrompt = true;
		return true;
	}

	public final static boolean showFailure(boolean unused) {
		showingFailure = true;
		return true;
	}

}
