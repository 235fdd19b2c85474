/*
 * Holds one saved payment card as a row of the ORMLite table credit_cards. A row is built either
 * empty with defaults or from a server JSON object whose keys fill the columns. Type, status and
 * priority are kept as string codes from the constants below. The image getters turn the type code
 * and bank code into drawable resources for three different places, and getStatus works out an
 * expired state from the valid year and month each time it is read, without changing the stored
 * field.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import app.payment.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

@DatabaseTable(tableName = "credit_cards")
public class CreditCardRow extends PaymentModeRow implements Serializable{
	
	public static final String TYPE_VISA="1";
	public static final String TYPE_MASTER="2";
	public static final String TYPE_JCB="3";
	public static final String TYPE_AMERICAN_EXPRESS="4";
	public static final String TYPE_OTHER="5";
	
	public static final String STATUS_ENABLED="1";
	public static final String STATUS_DISABLED="2";
	public static final String STATUS_EXPIRED="3";
	
	public static final String PRIORITY_ENABLED="1";
	public static final String PRIORITY_DISABLED="0";
	
	/**
	 * Not a DatabaseField and not read from JSON, so it is never written to the table and starts
	 * false.
	 */
	private boolean isUsed;
	
	@DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
	public String id;
	@DatabaseField(columnName = "type", dataType = DataType.STRING)
	public String type;
	@DatabaseField(columnName = "last_4_code", dataType = DataType.STRING)
	public String last4Code;
	@DatabaseField(columnName = "realname", dataType = DataType.STRING)
	public String realname;
	@DatabaseField(columnName = "bank_code", dataType = DataType.STRING)
	public String bankCode;
	@DatabaseField(columnName = "valid_year", dataType = DataType.STRING)
	public String validYear;
	@DatabaseField(columnName = "valid_month", dataType = DataType.STRING)
	public String validMonth;
	@DatabaseField(columnName = "is_cobranded", dataType = DataType.STRING)
	public String isCobranded;
	@DatabaseField(columnName = "card_face", dataType = DataType.STRING)
	public String cardFace;
	@DatabaseField(columnName = "priority", dataType = DataType.STRING)
	public String priority;
	@DatabaseField(columnName = "status", dataType = DataType.STRING)
	public String status;
	@DatabaseField(columnName = "nickname", dataType = DataType.STRING)
	public String nickName;
	
	/**
	 * DATE_STRING makes ORMLite store these as text in this pattern, the same one the JSON
	 * constructor parses; every constructor replaces the initial values.
	 */
	@DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format="yyyy-MM-dd HH:mm:ss")
	Date createdAt= new Date();
	@DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format="yyyy-MM-dd HH:mm:ss")
	Date updatedAt= new Date();

	/**
	 * Defaults for a card created on the device: priority PRIORITY_DISABLED, status
	 * STATUS_ENABLED, and both timestamps set to now.
	 */
	public CreditCardRow() {
		setCreatedAt(new Date());
		setUpdatedAt(new Date());
		priority=PRIORITY_DISABLED;
		status=STATUS_ENABLED;
	}
	
	/**
	 * Every getString key except nickname and is_default must be present, or JSONException is
	 * thrown, and a timestamp in another pattern throws ParseException. The key card_type fills
	 * type, and realname is never read. This constructor does not run the no-argument one, so
	 * priority stays null when is_default is absent.
	 */
	public CreditCardRow(JSONObject json) throws ParseException, JSONException
	{
		DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setId(json.getString("id"));
		setType(json.getString("card_type"));
		setLast4Code(json.getString("last_4_code"));
		setBankCode(json.getString("bank_code"));
		setValidYear(json.getString("valid_year"));
		setValidMonth(json.getString("valid_month"));
		setIsCobranded(json.getString("is_cobranded"));
		setCardFace(json.getString("card_face"));
		setStatus(json.getString("status"));
		if(json.has("nickname")&&json.getString("nickname")!=null){
			setNickName(json.getString("nickname"));
		}
        else{
        	setNickName("");
        }
		
		setCreatedAt(format.parse(json.getString("created_at")));
		setUpdatedAt(format.parse(json.getString("updated_at")));
        if(json.has("is_default"))
        {
        	setPriority(json.getString("is_default"));
        }
	}
	
	
	public String getLast4Code() {
		return last4Code;
	}

	public void setLast4Code(String last4Code) {
		this.last4Code = last4Code;
	}

	/**
	 * Only three type codes have an icon here; TYPE_AMERICAN_EXPRESS, TYPE_OTHER, unknown codes
	 * and null all get ic_pay_none.
	 */
	public int getCardTypeImageForPaymentMode() 
	{
		if (type != null)
		{
			if(TYPE_MASTER.equals(type))
			{
				return R.drawable.ic_pay_mastercard;
			}
			else if(TYPE_JCB.equals(type))
			{
				return R.drawable.ic_pay_jcb;
			}
			else if(TYPE_VISA.equals(type))
			{
				return R.drawable.ic_pay_visa;
			}
			else
			{
				return R.drawable.ic_pay_none;
			}
		}
		else
		{
			return R.drawable.ic_pay_none;
		}
		
	}
	
	/**
	 * The bank-code checks run before the type checks, so a card whose bank code matches one of
	 * them gets the bank icon whatever its type. Each check calls equals on bankCode, so bankCode
	 * must be non-null here.
	 */
	public int getCardTypeSmallImage() 
	{
		if(isChinaTrust())
		{
			return R.drawable.ic_tradelist_ctbc;
		}
		else if (isEsun())
		{
			return R.drawable.ic_s_esun;
		}
		else if (isTaishin())
		{
			return R.drawable.ic_s_ts;
		}
		else if (isUbot())
		{
			return R.drawable.ic_s_ub;
		}
		else if(TYPE_MASTER.equals(type))
		{
			return R.drawable.ic_tradelist_mastercard;
		}
		else if(TYPE_JCB.equals(type))
		{
			return R.drawable.ic_tradelist_jcb;
		}
		else if(TYPE_VISA.equals(type))
		{
			return R.drawable.ic_tradelist_visa;
		}
		else if(TYPE_AMERICAN_EXPRESS.equals(type))
		{
			return R.drawable.ic_tradelist_normalcard;
		}
		else
		{
			return R.drawable.ic_tradelist_normalcard;
		}
	}
	@Override
	public String getId() 
	{
		return id;
	}

	public void setId(String id) 
	{
		this.id = id;
	}

	@Override
	public String getTitle() 
	{
		return null;
	}

	/**
	 * The patterns are tried in order, and type is left unchanged when none matches. They accept
	 * short prefixes, so "52" already matches the first pattern and a lone "4" the second, while
	 * "6011" matches none. cardNo must be non-null.
	 */
	public void setTypeByCardNo(String cardNo){
		if( Pattern.compile("^[5]{1}[0-5]{1}[0-9]{0,14}$").matcher(cardNo).matches()){
			type=TYPE_MASTER;
		}
		else if(Pattern.compile("^[4]{1}[0-9]{0,15}$").matcher(cardNo).matches()){
			type=TYPE_VISA;
		}
		else if (Pattern.compile("^[3]{1}[4|7]{1}[0-9]{0,14}$").matcher(cardNo).matches()){
			  type=TYPE_VISA;
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns a display name for the four named type codes, and an empty string for TYPE_OTHER,
	 * unknown codes or null.
	 */
	public String getTypeText(){
		
		if( TYPE_VISA.equals(type)){
			return "Visa";
		}
		else if(TYPE_MASTER.equals(type)){
			return "MasterCard";
		}
		else if (TYPE_JCB.equals(type)){
			 return "JCB";
		}
		else if (TYPE_AMERICAN_EXPRESS.equals(type)){
			 return "American Express";
		}
		else{
			return "";
		}

	}
	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getValidYear() {
		return validYear;
	}

	public void setValidYear(String validYear) {
		this.validYear = validYear;
	}

	public String getValidMonth() {
		return validMonth;
	}

	public void setValidMonth(String validMonth) {
		this.validMonth = validMonth;
	}

	/**
	 * Returns a derived value and never changes the field. ORMLite persists the field, so the
	 * table can still hold STATUS_ENABLED for a card this method reports as expired.
	 */
	public String getStatus() 
	{
		// 一進來判斷是不是沒被停用的，如果沒停用，判斷是不是過期，過期的話，回傳過期
		String s=status;
		try
		{
			if(STATUS_ENABLED.equals(status))
			{
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The two-digit year gets "20" in front, and the cutoff is midnight at the start
				// of the month after the valid month: month "03" parses to day 1 of the third
				// month, and adding one month moves the cutoff to day 1 of the fourth.
				Date date=sdf.parse("20"+getValidYear()+"-"+getValidMonth()+"-01 00:00:00");
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				c.add(Calendar.MONTH, 1);
				Date distDate=c.getTime();
				Date today=new Date();
				// after is strict, so at the exact cutoff instant the card already counts as
				// expired.
				if(distDate.after(today))
				{
					// 未過期
					s= status;
				}
				else
				{
					// 已過期
					s=STATUS_EXPIRED;
				}
			}
			else
			{
				// 已停用
				s=status;
			}
		}
		catch(Exception e)
		{
			// On any failure, such as a null or non-numeric year or month, s keeps the stored
			// status, so the card is not reported as expired.
			AppUtil.reportException(e);
		}
		finally
		{
			return s;
		}
		
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	/**
	 * A bank is only told apart for TYPE_VISA, so bankCode is read only on that branch.
	 */
	public int getCardTypeWalletImage() 
	{
		if(TYPE_MASTER.equals(type))
		{
			return R.drawable.ic_wallet_mastercard;
		}
		else if(TYPE_JCB.equals(type))
		{
			return R.drawable.ic_wallet_jcb;
		}
		else if(TYPE_VISA.equals(type))
		{
			if (isTaishin())
			{
				return R.drawable.ic_wallet_ts_visa;
			}
			else
			{
				return R.drawable.ic_wallet_visa;
			}
		}
		else
		{
			return R.drawable.ic_wallet_empty;
		}
	}

	public String getIsCobranded() {
		return isCobranded;
	}

	public void setIsCobranded(String isCobranded) {
		this.isCobranded = isCobranded;
	}

	public String getCardFace() {
		return cardFace;
	}

	public void setCardFace(String cardFace) {
		this.cardFace = cardFace;
	}
	
	/**
	 * These are exact string matches: a code with extra spaces or other padding does not match,
	 * and a null bankCode throws.
	 */
	public boolean isChinaTrust()
	{
		// 822
		return bankCode.equals("822");
	}
	public boolean isEsun()
	{
		// 808
		return bankCode.equals("808");
	}
	public boolean isTaishin()
	{
		// 812
		return bankCode.equals("812");
	}
	public boolean isUbot()
	{
		// 803
		return bankCode.equals("803");
	}

	public String getNickName()
	{
		return nickName;
	}
	
	public void setNickName(String nick)
	{
		nickName=nick;
	}

	public void setUsed(boolean b)
	{
		isUsed=b;
	}
	public boolean isUsed()
	{
		return isUsed;
	}
}
