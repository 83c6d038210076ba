/*
 * Reads orientation, paper size and fit mode names from a SheetDescriptorAdapter's properties when
 * constructed, then applies them to the print setup of an HSSF or XSSF sheet. An option left empty
 * stays DEFAULT, and DEFAULT leaves the sheet's existing setting untouched. For a descriptor that
 * is not an adapter, nothing is read and both apply methods return at once. The two apply methods
 * run the same three switches on the two sheet types.
 */
package com.cyvonia.np.syntax.excel;

import com.cyvonia.np.util.StringUtils;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 打印设置的处理器。
 */
public class PrintOptionHandler {
	/**
	 * 打印选项，方向。 <br>
	 * 选值为： <br>
	 * OrientationEnum中的名称：DEFAULT、HORIZONTAL或VERTICAL
	 */
	public static final String PRT_OPT_ORIENTAION = "orientation";
	/**
	 * 打印选项，页格式。 <br>
	 * 选值为： <br>
	 * PaperSizeEnum中的名称：DEFAULT、A3、A4、A5、B4、B5
	 */
	public static final String PRT_OPT_PAPER_SIZE = "paperSize";
	/**
	 * 打印选项，缩放。 <br>
	 * 选值为： <br>
	 * FitToPageMode中的名称：DEFAULT、NONE、ALL、ALL_COLUMNS、ALL_ROWS
	 */
	public static final String PRT_OPT_FIT_MODE = "fitMode";

	/**
	 * Null when the sheet descriptor is not an adapter; the apply methods check this before doing
	 * anything.
	 */
	private SheetDescriptorAdapter descriptor;
	// 打印选项，方向
	private OrientationEnum orientation = OrientationEnum.DEFAULT;
	// 打印选项，页格式
	private PaperSizeEnum paperSize = PaperSizeEnum.DEFAULT;
	// 打印选项，缩放
	private FitToPageMode fitMode = FitToPageMode.DEFAULT;

	public PrintOptionHandler(ISheetDescriptor sheetDescriptor) {
		// A non-adapter descriptor has no property set, so all options stay DEFAULT.
		if (!(sheetDescriptor instanceof SheetDescriptorAdapter)) {
			return;
		}
		this.descriptor = (SheetDescriptorAdapter) sheetDescriptor;
		// 处理打印设置
		String str_orientation = this.descriptor.properties().getProperty(PrintOptionHandler.PRT_OPT_ORIENTAION);
		String str_paperSize = this.descriptor.properties().getProperty(PrintOptionHandler.PRT_OPT_PAPER_SIZE);
		String str_fitMode = this.descriptor.properties().getProperty(PrintOptionHandler.PRT_OPT_FIT_MODE);
		if (!StringUtils.isEmpty(str_orientation)) {
			// valueOf needs the exact enum name. A value such as "horizontal" throws
			// IllegalArgumentException, which propagates out of the constructor into the export.
			this.orientation = OrientationEnum.valueOf(str_orientation);
		}
		if (!StringUtils.isEmpty(str_paperSize)) {
			this.paperSize = PaperSizeEnum.valueOf(str_paperSize);
		}
		if (!StringUtils.isEmpty(str_fitMode)) {
			this.fitMode = FitToPageMode.valueOf(str_fitMode);
		}
	}

	public void handlePrintOption(HSSFSheet hSheet) {
		if (this.descriptor == null || (!(this.descriptor instanceof SheetDescriptorAdapter))) {
			return;
		}

		// HORIZONTAL maps to landscape and VERTICAL to portrait.
		switch (this.orientation) {
		case HORIZONTAL:
			hSheet.getPrintSetup().setLandscape(true);
			break;
		case VERTICAL:
			hSheet.getPrintSetup().setLandscape(false);
			break;
		default:
			break;
		}
		// Only the five listed sizes are set; DEFAULT keeps the sheet's current paper size.
		switch (this.paperSize) {
		case A3:
			hSheet.getPrintSetup().setPaperSize(PrintSetup.A3_PAPERSIZE);
			break;
		case A4:
			hSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
			break;
		case A5:
			hSheet.getPrintSetup().setPaperSize(PrintSetup.A5_PAPERSIZE);
			break;
		case B4:
			hSheet.getPrintSetup().setPaperSize(PrintSetup.B4_PAPERSIZE);
			break;
		case B5:
			hSheet.getPrintSetup().setPaperSize(PrintSetup.B5_PAPERSIZE);
			break;
		default:
			break;
		}

		// Fit height and width count pages, so ALL fits the whole sheet on one page.
		switch (this.fitMode) {
		case ALL:
			hSheet.setFitToPage(true);
			hSheet.getPrintSetup().setFitHeight((short) 1);
			hSheet.getPrintSetup().setFitWidth((short) 1);
			break;

		// The other dimension is set to 0, as a new HSSF sheet already fits both to 1 page.
		case ALL_COLUMNS:
			hSheet.setFitToPage(true);
			// A height of 0 leaves rows free to run over many pages while columns fit one page
			// wide; ALL_ROWS below swaps the two.
			hSheet.getPrintSetup().setFitHeight((short) 0);
			hSheet.getPrintSetup().setFitWidth((short) 1);
			break;
		case ALL_ROWS:
			hSheet.setFitToPage(true);
			hSheet.getPrintSetup().setFitHeight((short) 1);
			hSheet.getPrintSetup().setFitWidth((short) 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Same mapping as the HSSF version, applied to an XSSF sheet's print setup.
	 */
	public void handlePrintOption(XSSFSheet hSheet) {
		if (this.descriptor == null || (!(this.descriptor instanceof SheetDescriptorAdapter))) {
			return;
		}

		switch (this.orientation) {
		case HORIZONTAL:
			hSheet.getPrintSetup().setLandscape(true);
			break;
		case VERTICAL:
			hSheet.getPrintSetup().setLandscape(false);
			break;
		default:
			break;
		}
		switch (this.paperSize) {
		case A3:
			hSheet.getPrintSetup().setPaperSize(PrintSetup.A3_PAPERSIZE);
			break;
		case A4:
			hSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
			break;
		case A5:
			hSheet.getPrintSetup().setPaperSize(PrintSetup.A5_PAPERSIZE);
			break;
		case B4:
			hSheet.getPrintSetup().setPaperSize(PrintSetup.B4_PAPERSIZE);
			break;
		case B5:
			hSheet.getPrintSetup().setPaperSize(PrintSetup.B5_PAPERSIZE);
			break;
		default:
			break;
		}

		switch (this.fitMode) {
		case ALL:
			hSheet.setFitToPage(true);
			hSheet.getPrintSetup().setFitHeight((short) 1);
			hSheet.getPrintSetup().setFitWidth((short) 1);
			break;

		case ALL_COLUMNS:
			hSheet.setFitToPage(true);
			// As in the HSSF version, the free dimension is set to zero, so only the named
			// direction is limited to one page.
			hSheet.getPrintSetup().setFitHeight((short) 0);
			hSheet.getPrintSetup().setFitWidth((short) 1);
			break;
		case ALL_ROWS:
			hSheet.setFitToPage(true);
			hSheet.getPrintSetup().setFitHeight((short) 1);
			hSheet.getPrintSetup().setFitWidth((short) 0);
			break;
		default:
			break;
		}
	}
}
