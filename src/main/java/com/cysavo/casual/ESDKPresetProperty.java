/*
 * Numbers a fixed set of preset device and app properties from 0x0 to 0x12 and maps each number
 * back to its constant's name. Each name carries a type prefix such as String, Int, Double or
 * Boolean. getName checks an if-else chain over all nineteen constants and falls through to
 * "Invalid" for any other int.
 */
package com.cysavo.casual;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ESDKPresetProperty {
	int String_Bundle_Id = 0x0;
	int String_Carrier = 0x1;
	int String_Device_Id = 0x2;
	int String_Device_Model = 0x3;
	int String_Manufacture = 0x4;
	int String_Network_Type = 0x5;
	int String_Os = 0x6;
	int String_Os_Version = 0x7;
	int Int_Screen_Height = 0x8;
	int Int_Screen_Width = 0x9;
	int String_System_Language = 0xa;
	int Double_Zone_Offset = 0xb;
	int String_App_Version = 0xc;
	int String_Install_Time = 0xd;
	int Boolean_Is_Simulator = 0xe;
	int String_Ram = 0xf;
	int String_Disk = 0x10;
	int Int_Fps = 0x11;
	int String_Device_Type = 0x12;

	/**
	 * With SOURCE retention this annotation is dropped at compile time; here it only marks the int
	 * parameter of getName.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface EPropertyType {
	}

	/**
	 * Example: getName(0xb) returns "Double_Zone_Offset", while getName(19) or getName(-1) returns
	 * "Invalid". A newly added constant needs its own branch here, or its name comes back as
	 * "Invalid".
	 */
	static String getName(@EPropertyType int type) {
		if (type == String_Bundle_Id) {
			return "String_Bundle_Id";
		} else if (type == String_Carrier) {
			return "String_Carrier";
		} else if (type == String_Device_Id) {
			return "String_Device_Id";
		} else if (type == String_Device_Model) {
			return "String_Device_Model";
		} else if (type == String_Manufacture) {
			return "String_Manufacture";
		} else if (type == String_Network_Type) {
			return "String_Network_Type";
		} else if (type == String_Os) {
			return "String_Os";
		} else if (type == String_Os_Version) {
			return "String_Os_Version";
		} else if (type == Int_Screen_Height) {
			return "Int_Screen_Height";
		} else if (type == Int_Screen_Width) {
			return "Int_Screen_Width";
		} else if (type == String_System_Language) {
			return "String_System_Language";
		} else if (type == Double_Zone_Offset) {
			return "Double_Zone_Offset";
		} else if (type == String_App_Version) {
			return "String_App_Version";
		} else if (type == String_Install_Time) {
			return "String_Install_Time";
		} else if (type == Boolean_Is_Simulator) {
			return "Boolean_Is_Simulator";
		} else if (type == String_Ram) {
			return "String_Ram";
		} else if (type == String_Disk) {
			return "String_Disk";
		} else if (type == Int_Fps) {
			return "Int_Fps";
		} else if (type == String_Device_Type) {
			return "String_Device_Type";
		} else {
			return "Invalid";
		}
	}
}
