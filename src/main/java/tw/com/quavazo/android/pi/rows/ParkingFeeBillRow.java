/*
 * Parses one parking fee bill from a JSON object in which every key is optional. Unset text fields
 * stay null, and unset dates keep their construction-time defaults. The values money and
 * special_price arrive as strings and are converted to int, and the six date fields share the
 * yyyy-MM-dd HH:mm:ss pattern. Rows compare by money, so sorting puts the largest bill first. The
 * paid, refunded, created and updated times have setters but no getters.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 類別功能說明：停車帳單
 */
public class ParkingFeeBillRow implements Serializable, Comparable<ParkingFeeBillRow> {
	public String id; // 整筆條碼
	public String tran_no;
	public String message_no; // 資金存管用的條碼
	public String rn;
	public String user_id;
	public String transaction_id;
	public String gov_source; // 政府給的來源
	public String source; // hami或者pi的
	public String vehicle_no; // 車牌號
	public String vehicle_type; // 車種 大車 小車
	public String bill_no; // 發票號碼 車牌+數字
	public String bill_type; // hami:T2230,F1201,H1271,F1211,H1201
									// iisi:iisi3,F1201,H1271,F1211,H1201
	public String status; // 目前狀態
	public String gov_pay_status; // 給政府的狀態
	public int money; // 總額
	/**
	 * Stays 0 when the JSON has no special_price.
	 */
	public int special_price = 0; // 折扣
	/**
	 * Each date starts as the construction time, so a missing or empty key still reads as a time
	 * rather than null.
	 */
	Date paid_at = new Date();
	Date refunded_at = new Date();
	Date parked_at = new Date();
	Date expired_at = new Date();
	Date created_at = new Date();
	Date updated_at = new Date();

	public ParkingFeeBillRow() {

	}

	public ParkingFeeBillRow(JSONObject billObj) throws ParseException,
	        JSONException {

		// One formatter serves all six date fields; a non-empty value in any other form throws
		// ParseException out of the constructor.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (billObj.has("rn")) {
			setRn(billObj.getString("rn"));
		}
		if (billObj.has("id")) {
			setId(billObj.getString("id"));
		}
		if (billObj.has("user_id")) {
			setUser_id(billObj.getString("user_id"));
		}
		if (billObj.has("transaction_id")) {
			setTransaction_id(billObj.getString("transaction_id"));
		}
		if (billObj.has("bill_no")) {
			setBill_no(billObj.getString("bill_no"));
		}

		if (billObj.has("vehicle_no")) {
			setVehicle_no(billObj.getString("vehicle_no"));
		}

		if (billObj.has("vehicle_type")) {
			setVehicle_type(billObj.getString("vehicle_type"));
		}

		if (billObj.has("money")) {
			// The value is read as text and converted, so a non-numeric money string throws
			// NumberFormatException.
			setMoney(Integer.valueOf(billObj.getString("money")));
		}

		if (billObj.has("gov_source")) {
			setGov_source(billObj.getString("gov_source"));
		}
		if (billObj.has("source")) {
			setSource(billObj.getString("source"));
		}
		if (billObj.has("status")) {
			setStatus(billObj.getString("status"));
		}
		if (billObj.has("gov_pay_status")) {
			setGov_pay_status(billObj.getString("gov_pay_status"));
		}
		if (billObj.has("paid_at")) {
			// An empty string is skipped, keeping the construction-time default instead of failing
			// to parse.
			if (!billObj.getString("paid_at").equals("")) {
				setPaid_at(sdf.parse(billObj.getString("paid_at")));
			}
		}
		if (billObj.has("refunded_at")) {
			if (!billObj.getString("refunded_at").equals("")) {
				setRefunded_at(sdf.parse(billObj.getString("refunded_at")));
			}
		}
		if (billObj.has("tran_no")) {
			setTran_no(billObj.getString("tran_no"));
		}
		if (billObj.has("message_no")) {
			setMessage_no(billObj.getString("message_no"));
		}
		if (billObj.has("bill_type")) {
			setBill_type(billObj.getString("bill_type"));
		}
		if (billObj.has("special_price")) {
			setSpecial_price(Integer
			        .valueOf(billObj.getString("special_price")));
		}
		if (billObj.has("expired_at")) {
			if (!billObj.getString("expired_at").equals("")) {
				setExpired_at(sdf.parse(billObj.getString("expired_at")));
			}
		}
		if (billObj.has("parked_at")) {
			if (!billObj.getString("parked_at").equals("")) {
				setParked_at(sdf.parse(billObj.getString("parked_at")));
			}
		}
		if (billObj.has("created_at")) {
			if (!billObj.getString("created_at").equals("")) {
				setCreated_at(sdf.parse(billObj.getString("created_at")));
			}
		}
		if (billObj.has("updated_at")) {
			if (!billObj.getString("updated_at").equals("")) {
				setUpdated_at(sdf.parse(billObj.getString("updated_at")));
			}
		}

	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setBill_no(String bill_no) {
		this.bill_no = bill_no;
	}

	public void setBill_type(String bill_type) {
		this.bill_type = bill_type;
	}

	public void setGov_source(String gov_source) {
		this.gov_source = gov_source;
	}

	public void setGov_pay_status(String gov_pay_status) {
		this.gov_pay_status = gov_pay_status;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setTran_no(String tran_no) {
		this.tran_no = tran_no;
	}

	public void setMessage_no(String message_no) {
		this.message_no = message_no;
	}

	public void setRn(String rn) {
		this.rn = rn;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSpecial_price(int special_price) {
		this.special_price = special_price;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}

	public void setVehicle_no(String vehicle_no) {
		this.vehicle_no = vehicle_no;
	}

	public void setVehicle_type(String vehicle_type) {
		this.vehicle_type = vehicle_type;
	}

	public void setPaid_at(Date paid_at) {
		this.paid_at = paid_at;
	}

	public void setRefunded_at(Date refunded_at) {
		this.refunded_at = refunded_at;
	}

	public void setParked_at(Date parked_at) {
		this.parked_at = parked_at;
	}

	public void setExpired_at(Date expired_at) {
		this.expired_at = expired_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public void setUpdated_at(Date updated_at) {
		this.updated_at = updated_at;
	}

	public Date getParked_at() {
		return parked_at;
	}

	public Date getExpired_at() {
		return expired_at;
	}

	public int getMoney() {
		return money;
	}

	public int getSpecial_price() {
		return special_price;
	}

	public String getBill_no() {
		return bill_no;
	}

	public String getGov_source() {
		return gov_source;
	}

	@Override
	public int compareTo(ParkingFeeBillRow bill) {
		// Orders by money, largest first: comparing a bill of 100 with a bill of 300 gives 200, so
		// the 300 bill sorts first.
		return bill.getMoney() - this.getMoney();
	}

}
