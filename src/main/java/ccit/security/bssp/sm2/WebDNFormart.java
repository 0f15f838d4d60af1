/*
 * Splits a DN string into a DNView by attribute name and builds a DN string back from a DNView.
 * Both directions supply C=CN when no country is given. The builder writes attributes in a fixed
 * order, whatever order they were parsed in.
 */
package ccit.security.bssp.sm2;

public class WebDNFormart {
	/**
	 * 
	 * @Title: parseDN
	 * @<p>方法说明：DN转换为DNView</p>
	 * @param subjectDN 原DN串
	 * @return DNView
	  */
	public static DNView parseDN(String subjectDN) {
		// A separating comma is neither escaped (\,) nor inside quotes; values keep their escapes
		// and quotes. Only ", " is normalised; a part without '=' breaks this split (indexOf
		// returns -1 and substring throws).
		String separator = "(?<!\\\\),(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
		subjectDN = subjectDN.replaceAll(separator + " ", ",");
		
		DNView dnView = new DNView();
		
		String[] dnArray = subjectDN.split(separator);
		
		for (int i = 0; i < dnArray.length; i++) {
			// The name is everything before the first '=' and the value everything after it, so a
			// value may itself contain '='.
			String dnName  = dnArray[i].substring(0, dnArray[i].indexOf("="));
			String dnValue = dnArray[i].substring(dnArray[i].indexOf("=")+1);
			
			// Any other attribute seen while C is still empty sets C to "CN"; a later C part
			// overwrites it, so "CN=a,C=US" ends with C = US. For repeated names, such as two OU
			// parts, the last one wins.
			if (dnName.equals("C")) {
				dnView.setC(dnValue);
			} else if (isEmpty(dnView.getC())) {
				dnView.setC("CN");      //国家的处理,中国商用使用
			}
			
			if (dnName.equals("S") || dnName.equals("ST"))
				dnView.setS(dnValue);
			if (dnName.equals("L"))
				dnView.setL(dnValue);
			if (dnName.equals("O"))
				dnView.setO(dnValue);
			if (dnName.equals("OU"))
				dnView.setOU(dnValue);
			if (dnName.equals("CN"))
				dnView.setCN(dnValue);
			if (dnName.equals("E") || dnName.equals("EMAILADDRESS") || dnName.equals("EMAIL"))
				dnView.setE(dnValue);
			if (dnName.equals("DC"))
				dnView.setDC(dnValue);
		}
		
		return dnView;
	}
	
	
	/**
	 * 
	 * @Title: getDN
	 * @<p>方法说明：DNView转换为DN</p>
	 * @param v DNView
	 * @return dn
	 */
	public static String getDN(DNView v){
		String dn = null;
		// Attributes are emitted in the order C, ST, L, O, OU, CN, E, DC, each followed by a
		// comma, and values are appended without escaping. An S parsed under S or ST comes back as
		// ST. An email parsed under any of the three email names comes back as E.
		StringBuffer sb = new StringBuffer();
		
		if(!isEmpty(v.getC())){
			sb.append("C=").append(v.getC()).append(",");
		}else{
			sb.append("C=").append("CN,");//国家的处理,中国商用使用
		}
		
		if(!isEmpty(v.getS())){
			sb.append("ST=").append(v.getS()).append(",");
		}
		
		if(!isEmpty(v.getL())){
			sb.append("L=").append(v.getL()).append(",");
		}
		
		if(!isEmpty(v.getO())){
			sb.append("O=").append(v.getO()).append(",");
		}
		
		if(!isEmpty(v.getOU())){
			sb.append("OU=").append(v.getOU()).append(",");
		}
		
		if(!isEmpty(v.getCN())){
			sb.append("CN=").append(v.getCN()).append(",");
		}
		
		if(!isEmpty(v.getE())){
			sb.append("E=").append(v.getE()).append(",");
		}
		
		if(!isEmpty(v.getDC())){
			sb.append("DC=").append(v.getDC()).append(",");
		}
		
		// C is always written, so the result is never empty. Only the final comma is removed.
		String sns = sb.toString().trim();
		
		if(sns.endsWith(",")){
			sns = sns.substring(0, sns.length()-1);
		}
		
		dn = sns;
		return dn;
	}
	
	/**
	 * Whitespace-only strings count as empty too.
	 */
	private static boolean isEmpty(String data){
		if(data == null || "".equals(data.trim()))
			return  true;
		return false;
	}
	
}
