/*
 * Runs the title and main menu flow as a frame-by-frame state machine. doWork starts either the
 * logo slide (pendingCode 1) or the menu with music (pendingCode 0); update then reads keys each
 * frame and moves between numbered states, and render paints only what the state and the
 * stateFlags bits enable. The states run through the logo slide (6), the pixel splash effect (7),
 * a key prompt (8), and the three-slot profile menu (9) with name entry (10) and its prompts (11,
 * 12). After that come the main menu (0) and its popups, the score confirmation (13), the score
 * list (14) and the dialog chain of state 15. Outside states 6 and 7, stateFlags bit 1 draws the
 * background once, 2 the popup, 4 the menu, 8 the message box, and 0x10 and 0x20 the two key
 * grids; 0x10000 marks a slot change asked for from the menu, and 0x10000000 a banner still to be
 * placed.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen
{
	private int state; //the current state.
	/**
	 * Holds logo.png while state 6 slides it and splash.png afterwards, drawn at 0,0 as the
	 * background whenever stateFlags bit 1 is set; it is released while the splash effect runs.
	 */
	private Image splashImage;
	/**
	 * Counts down the 25-frame holds after the logo settles and after the splash effect completes.
	 */
	private int frameCounter;
	/**
	 * Exists only in state 7; it is built from splash.png's pixels and set to null once it
	 * finishes.
	 */
	private SplashAnimator splashEffect;
	private int returnMode; //state that opened the dialogs of state 15
	private int mode; //the current dialog mode of state 15
	/**
	 * When this is nonzero, the state 15 chain goes to a message dialog (mode 6, or mode 5 in mode
	 * 2 unless it is -1) instead of the next step.
	 */
	private int pendingMode; //result of the last score submission

	public MainMenuScreen(ScreenManager m) throws IOException
	{
		super(m);
	}
	
    /**
     * Forwards to showBanner, treating any nonzero flag as true.
     */
    public final void startTask(int task, int flag){
    	showBanner(task, flag!=0);
    }
	
	//the main update method
	public final boolean update() throws IOException {
		// Bit 4 lets the menu take input, and a result of 1 is recorded in popupFlags bit 1.
		// Otherwise the message box advances when it is shown alone (bit 8) or inside a popup that
		// sets popupFlags bit 2.
		if( (stateFlags&4)!=0 ) {
			if( menu.handleInput() == 1 )
				popupFlags|=1;
		}
		else if( (stateFlags&8)!=0 || ( (stateFlags&2)!=0 && (popupFlags&2)!=0 ) ) {
			messageBox.tick();
		}
		// kl is true when key code 16 was consumed this frame; the states treat it like act 1, the
		// confirming choice, while act 2 is the alternate choice and 0 means none.
		boolean kl=consumeKey(16);
		int act=pollKeySelection();
		switch(state) {
		case 0:{ //main menu
			if( !kl && act!=1 )
				return true;
			// With extraData set, the menu has an extra first row, so row 0 switches to screen 3
			// and the other rows shift down by one to match the fixed case numbers.
			int idx=menu.getSelectedRow();
			if(extraData!=null) {
				if(idx==0) {
					((ScreenManager)canvas).switchScreen(0, 3, 0);
					return true;
				}
				--idx;
			}
			// Case numbers match the rows filled by buildMainMenu: 1 opens the texts[10] list, 2
			// the score confirmation, 3 the score list, 4 the slot menu, and 5 to 7 message
			// popups.
			switch(idx) {
			case 0:
				if(extraData==null) {
					((ScreenManager)canvas).switchScreen(0, 2, 0);
				}
				else {
					setPopup(-1, 15, 220, 271, null, texts[22]);
					int sd=getPopupInnerHeight()-messageBox.getHeight();
					// The popup shrinks to the text height and moves down by half the spare space,
					// so it stays centred; for example, a spare 80 pixels moves it down 40.
					if(sd>0) { popupY+=sd>>1; popupHeight-=sd; messageBox.originY+=sd>>1; }
					setSelection(4, 5);
					state=5;
					stateFlags=3;
				}
				return true;
			case 1:{
				buildMenu();
				int boxH=popupTextOffset(menu.getLength(), true);
				setPopup(-1, 286-boxH, 220, boxH, texts[10], null);
				menu.originY=getPopupTextX();
				state=2;
				stateFlags=3;
				return true;
			}
			case 2:
				showConfirm();
				return true;
			case 3:
				buildScoreList();
				return true;
			case 4: //selecting the slot for the name and starting the game
				// Marks that the slot menu was opened from the main menu, so state 9 saves the
				// current slot before switching and treats choosing the same slot as going back.
				stateFlags|=0x10000;
				buildSlotMenu();
				return true;
			case 5:{
				setPopup(-1, 15, 220, 271, texts[2], texts[56]);
				int sd=getPopupInnerHeight()-messageBox.getHeight();
				// Here the whole spare height is taken off the top, so the popup keeps its bottom
				// edge at y 286.
				if(sd>0) { popupY+=sd; popupHeight-=sd; messageBox.originY+=sd; }
				setSelection(2, -1);
				state=1;
				stateFlags=3;
				return true;
			}
			case 6:{
				setPopup(-1, 15, 220, 271, texts[5], texts[55]);
				int sd=getPopupInnerHeight()-messageBox.getHeight();
				if(sd>0) { popupY+=sd; popupHeight-=sd; messageBox.originY+=sd; }
				setSelection(2, -1);
				state=3;
				stateFlags=3;
				return true;
			}
			case 7:{
				setPopup(-1, 15, 220, 271, null, texts[16]);
				int sd=getPopupInnerHeight()-messageBox.getHeight();
				if(sd>0) { popupY+=sd>>1; popupHeight-=sd; messageBox.originY+=sd>>1; }
				setSelection(4, 5);
				state=4;
				stateFlags=3;
				return true;
			}
			default:
				return true;
			}
		}
		case 1:{
			if( act==1 || kl ) {
				// Each popup state returns to the main menu with the row that opened it selected,
				// here row 5.
				buildMainMenu(5);
				return true;
			}
			return true;
		}
		case 2:{
			if( act==1 || kl ) {
				buildMainMenu(1);
				return true;
			}
			// Until the user confirms, input goes to handleMenuInput for the list that buildMenu
			// set up.
			handleMenuInput();
			return true;
		}
		case 3:{
			if( act==1 || kl ) {
				buildMainMenu(6);
				return true;
			}
			return true;
		}
		case 4:{
			// This is the only path that makes update return false.
			if( act==1 || kl )
				return false;
			if( act==2 ) {
				buildMainMenu(7);
			}
			return true;
		}
		case 5:{
			if( act==1 || kl ) {
				extraData=null;
				((ScreenManager)canvas).switchScreen(0, 2, 0);
			}
			else if( act==2 ) {
				buildMainMenu(0);
			}
			return true;
		}
		case 6:{ //logo animation
			// Phase 1 slides the logo in until advanceAnimation reports 0, then holds it for 25
			// frames.
			if( (stateFlags&1)!=0 ) {
				if( advanceAnimation()==0 ) {
					stateFlags&=~1;
					stateFlags|=2;
					frameCounter=25;
				}
				return true;
			}
			if( (stateFlags&2)!=0 ) {
				//countdown is used only to delay the pop out effect
				--frameCounter;
				if(frameCounter==0) {
					stateFlags&=~2;
					stateFlags|=4;
					//init pop out
					animSpeed=0;
					// render draws the top of the image at animValue minus half its height, so
					// with this target the check below fires only after the logo has passed below
					// the 320-pixel screen.
					animTarget=320+splashImage.getHeight();
				}
				return true;
			}
			if( (stateFlags&4)!=0 ) {
				advanceAnimation();
				if( (animValue-splashImage.getHeight())>=320 ) {
					// The effect receives only the ARGB pixels read by getRGB with scan length w,
					// plus the size; the Image is dropped before the effect is created.
					splashImage=Image.createImage("/gfx_240x320/splash.png");
					splashImage.getWidth();
					splashImage.getHeight();
					int w=splashImage.getWidth(), h=splashImage.getHeight();
					int[] dat=new int[w*h];
					splashImage.getRGB(dat, 0, w, 0, 0, w, h);
					splashImage=null;
					System.gc();
					splashEffect=new SplashAnimator();
					splashEffect.init(dat, w, h, 0, 5);
					state=7;
					stateFlags=1;
					return true;
				}
			}
			return true;
		}
		case 7:{ //splash effect
			if( (stateFlags&1)!=0 ) {
				// The effect reports 100 when it is complete; a 25-frame hold follows before the
				// splash is reloaded as the background.
				if( splashEffect.advance()==100 ) {
					stateFlags&=~1;
					stateFlags|=2;
					frameCounter=25;
				}
				return true;
			}
			if( (--frameCounter)!=0 ) return true;
			//free memory
			splashEffect=null;
			System.gc();
			splashImage=Image.createImage("/gfx_240x320/splash.png");
			setPopup(-1, 15, 220, 271, null, texts[15]);
			int sd=getPopupInnerHeight()-messageBox.getHeight();
			if(sd>0) { popupY+=sd>>1; popupHeight-=sd; messageBox.originY+=sd>>1; }
			setSelection(4, 5);
			state=8;
			stateFlags=3;
			return true;
		}
		case 8:{
			//waiting for any key
			if( act!=0 || kl ) {
				// Only act 1 turns sounds on; any other key, including key code 16 alone, leaves
				// soundsLoaded false.
				soundsLoaded=( act==1 );
				buildSlotMenu();
				return true;
			}
			return true;
		}
		case 9:{ //slot menu
			// When the selection moves, right hint 7 is offered only on an occupied slot.
			if( (menu.eventFlags&1)!=0 ) {
				int rightHint=-1;
				if( saveNames[menu.getSelectedRow()]!=null )
					rightHint=7;
				setSelection(2, rightHint);
			}
			if( act==1 || kl ) {
				// Reselecting the active slot just returns to the menu; picking another slot first
				// saves the current profile.
				if( (stateFlags&0x10000)!=0 ) {
					if( saveSlot==menu.getSelectedRow() ) {
						buildMainMenu(4);
						return true;
					}
					saveProgress();
				}
				saveSlot=menu.getSelectedRow();
				// An empty slot opens name entry; otherwise its progress is loaded and banner 0 is
				// shown.
				if( saveNames[menu.getSelectedRow()]==null ) {
					openNameInput();
					return true;
				}
				loadProgress();
				showBanner(0, false);
				return true;
			}
			// act 2 asks to clear the highlighted slot, and state 11 carries that out.
			if( act==2 ) {
				setPopup(-1, 15, 220, 271, null, texts[20]);
				int sd=getPopupInnerHeight()-messageBox.getHeight();
				if(sd>0) { popupY+=sd>>1; popupHeight-=sd; messageBox.originY+=sd>>1; }
				setSelection(4, 5);
				state=11;
				stateFlags=3;
			}
			return true;
		}
		case 10:{ //name input
			upperKeys.tick();
			if( act==1 ) {
				if(upperKeys.getLength()==0)
					return true;
				String name=upperKeys.getText();
				
				// openNameInput nulled this slot's name, so the scan from slot 2 down to 0
				// compares only with the other slots; with no match, the loop ends with i at -1.
				int i=3;
				while(--i>=0) {
					if(saveNames[i]==null)
						continue;
					if(saveNames[i].compareTo(name)==0) {
						//the name is already used by another slot
						saveNames[saveSlot]=name;
						setPopup(-1, 15, 220, 271, null, texts[21]);
						//i is reused for the height difference
						if((i=getPopupInnerHeight()-messageBox.getHeight())>0) { popupY+=i>>1; popupHeight-=i; messageBox.originY+=i>>1; }
						setSelection(2, -1);
						state=12;
						stateFlags=3;
						break;
					}
				}
				if(i<0) {
					// The name is accepted, the profile is created from default progress and
					// banner 0 is shown.
					saveNames[saveSlot]=upperKeys.getText();
					storeName();
					showBanner(0, false);
				}
				return true;
			}
			if( act==2 )
				upperKeys.deleteBackward();
			return true;
		}
		case 11:{
			if( act!=0 || kl ) {
				// Only confirming clears the name; either answer rebuilds the slot menu, which
				// reselects saveSlot.
				if( act==1 || kl )
					saveNames[menu.getSelectedRow()]=null;
				buildSlotMenu();
				return true;
			}
			return true;
		}
		case 12:{
			// Any key reopens the editor, prefilled with the rejected name.
			if( act!=0 || kl )
				openNameInput();
			return true;
		}
		case 13:{
			// act 2 starts the dialog chain at name editing; returnMode 13 brings it back to this
			// confirmation afterwards.
			if( act!=1 && !kl ) {
				if( act==2 ) {
					showDialog(0);
					returnMode=13;
				}
				return true;
			}
			buildMainMenu(2);
			return true;
		}
		case 15:{ //dialogs
			switch(mode) {
			// Modes 0 and 1 edit a name: an accepted name moves mode 0 to mode 1 and mode 1 to
			// mode 2, and a null text is ignored.
			case 0: case 1:{
				if( act==1 ) {
					String name=upperKeys.getText();
					if(name==null)
						return true;
					if( mode==0 ) {
						saveHelper.editedName=upperKeys.getText();
						showDialog(1);
						return true;
					}
					saveHelper.newName=upperKeys.getText();
					showDialog(2);
					return true;
				}
				if( act==2 ) {
					upperKeys.deleteBackward();
					return true;
				}
				upperKeys.tick();
				return true;
			}
			case 2:{
				// Flag 0x10000000 is set by showDialog for modes 2 to 4; the first update after it
				// places the bannerImage below the text and clears the flag, and only a later update
				// moves on.
				if( (stateFlags&0x10000000)!=0 ) {
					stateFlags&=0xefffffff;
					showBanner(2, true);
					bannerY=messageBox.originY+messageBox.scrollOffset+4;
					return true;
				}
				// pendingMode is filled by doWork from submitScore; -1 leads to dialog 6, other
				// nonzero values to dialog 5, and 0 continues to dialog 3.
				if(pendingMode!=0) {
					showDialog(pendingMode==-1?6:5);
					return true;
				}
				showDialog(3);
				return true;
			}
			case 3:{
				if( (stateFlags&0x10000000)!=0 ) {
					stateFlags&=0xefffffff;
					showBanner(2, true);
					bannerY=messageBox.originY+messageBox.scrollOffset+4;
					return true;
				}
				if(pendingMode!=0) {
					showDialog(6);
					return true;
				}
				// A chain begun at the score confirmation ends here; one begun at the score list
				// goes on to mode 4 first.
				showDialog(returnMode==13?7:4);
				return true;
			}
			case 4:{
				if( (stateFlags&0x10000000)!=0 ) {
					stateFlags&=0xefffffff;
					showBanner(2, true);
					bannerY=messageBox.originY+messageBox.scrollOffset+4;
					return true;
				}
				showDialog(pendingMode!=0?6:7);
				return true;
			}
			case 5:case 6:{
				// Message modes wait for the confirming choice, then close the chain.
				if( act!=1 && kl!=true ) return true;
				showDialog(7);
				return true;
			}
			}
			return true;
		}
		case 14:{ //score list
			if( act==1 || kl ) {
				buildMainMenu(3);
				return true;
			}
			if( act==2 ) {
				// With no new score, or one equal to the best, the chain starts at mode 4 and
				// skips name entry.
				showDialog( (saveHelper.score==0 || saveHelper.score==saveHelper.bestScore) ? 4 : 0 );
				returnMode=14;
			}
			return true;
		}
		}
		return true;
	}

	public final void render(Graphics g) {
		// States 6 and 7 paint their whole screen themselves and skip the layered drawing below;
		// state 6 centres the logo on animValue.
		if( state==6 ) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			setClipRect(0, 0, 240, 320);
			drawImageClipped(splashImage, g,
				(240-splashImage.getWidth())/2, animValue-splashImage.getHeight()/2);
			return;
		}
		if( state==7 ) {
			splashEffect.paint(g, 0, 0);
			return;
		}
		// Clearing bit 1 after drawing means the background is painted again only when a builder
		// sets the bit again.
		if((stateFlags&1)!=0) {
			stateFlags&=~1;
			drawImageAt(splashImage, g, 0, 0);
		}
		if( (stateFlags&2)!=0 ) drawPopup(g);
		if( (stateFlags&4)!=0 || state==2 ) {
			menu.paint(g);
			// getLength is the viewport height, so the arrows appear only when the content is
			// taller than that; each arrow is drawn 4 pixels outside the list.
			if(menu.getLength()<menu.getContentHeight()) {
				if(menu.hasMoreAbove())
					drawImageAt(arrowImages[0], g, ((240-arrowImages[0].getWidth())/2),
					menu.originY-4-arrowImages[0].getHeight() );
				if(menu.hasMoreBelow())
					drawImageAt(arrowImages[1], g, ((240-arrowImages[0].getWidth())/2),
							menu.originY+menu.getLength()+4 );
			}
		}
		if( (stateFlags&8)!=0 ) {
			TextLabel.requestRedraw();
			messageBox.paint(g);
		}
		if( (stateFlags&0x10)!=0 ) upperKeys.paint(g);
		if( (stateFlags&0x20)!=0 ) lowerKeys.paint(g);
		drawBottomBar(g);
	}

	protected final void doWork() throws IOException {
		// pendingCode 0 opens the menu with music, 1 starts the logo slide and 2 submits the score
		// for the current dialog mode.
		switch( pendingCode ) {
		case 0:{
			if(splashImage==null)
				splashImage=Image.createImage("/gfx_240x320/splash.png");
			// With extraData set, -1 becomes row 0 after buildMainMenu's shift, which is the extra
			// entry.
			buildMainMenu( extraData==null?0:-1 );
			playSoundGroup(0);
			// The volume comes from levelSteps indexed by settings[0].
			soundPlayer.setVolume(0, levelSteps[settings[0]]);
			soundPlayer.play(0, -1);
			return;
		}
		//logo pop up animation
		case 1:{
			splashImage=Image.createImage("/gfx_240x320/logo.png");
			// Starting at minus half the height puts the logo's bottom edge at the screen top;
			// animTarget 160 brings its centre to the middle of the screen.
			animValue=-(splashImage.getHeight()/2);
			animLimit=24;
			animStep=4;
			animSpeed=4;
			animTarget=160;
			stateFlags=1;
			state=6;
			return;
		}
		case 2:{
			// mode-1 is passed, so dialog mode 2 submits with 1; the result steers the following
			// dialog.
			pendingMode=saveHelper.submitScore(mode-1);
			break;
		}
		}
	}
	
	public final boolean handleTouch(int x, int y) {
		if(super.handleTouch(x, y)) return true;
		// Touches go to the key grid only while it is shown.
		if((stateFlags&0x10)!=0)
			return upperKeys.selectCellAt(x, y);
		return false;
	}

	private void buildMainMenu(int selectedRow) {
		// Eight rows, plus one for the extraData entry on top.
		int layoutRows=extraData==null?8:9;
		menu.init(1, layoutRows, 14, 0,
						212, 120, smallFont, 6);
		menu.setColumnBounds(0, 212, 20);
		int bg=0xa04f6e, brd=0x88234a;
		menu.setBackground(smallFont.lineHeight+menuGap, 0, bg, brd);
		menu.refresh();
		int visibleH=menu.getContentHeight();
		// A list taller than 120 pixels scrolls: the viewport gives up room for both arrows and
		// their 4-pixel gaps, so 8-pixel arrows leave 120-24=96, and visibleH adds the arrows back
		// for the popup size.
		if(visibleH>120) {
			//leave room for the scroll arrows
			int arrowsH=2*(arrowImages[0].getHeight()+4);
			menu.setViewport(120-arrowsH, true);
			visibleH=menu.getLength()+arrowsH;
		}
		else menu.setViewport(visibleH, true);
		int row=0;
		if(extraData!=null) {
			menu.setCellText(0, 0, texts[7]);
			row=1;
		}
		// The row offsets, not the order of the calls, decide which entry each case of the main
		// menu switch in update handles.
		menu.setCellText(0, row, texts[0]);
		menu.setCellText(0, row+5, texts[2]);
		menu.setCellText(0, row+2, texts[50]);
		menu.setCellText(0, row+3, texts[1]);
		menu.setCellText(0, row+1, texts[10]);
		menu.setCellText(0, row+4, texts[4]);
		menu.setCellText(0, row+6, texts[5]);
		menu.setCellText(0, row+7, texts[6]);
		// Callers pass the row to preselect without counting the extra entry; it is shifted here.
		menu.select(extraData==null?selectedRow:selectedRow+1, true);

		int boxH=popupTextOffset(visibleH, false);
		// Popups built around a list end at y 286.
		setPopup(-1, 286-boxH, 220, boxH, null, null);
		menu.originY=getPopupTextX();
		//skip the scroll arrow above the list
		if( menu.getContentHeight()>menu.getLength() )
			menu.originY+=arrowImages[0].getHeight()+4;

		setSelection(2, -1);
		state=0;
		stateFlags=7;
	}
	
	private void buildSlotMenu() {
		menu.init(1, 3, 14, 0, 212, 120, smallFont, 6);
		menu.setColumnBounds(0, 212, 20);
		int bg=0xa04f6e, brd=0x88234a;
		menu.setBackground(smallFont.lineHeight+menuGap, 0, bg, brd);
		menu.refresh();
		int visibleH=menu.getContentHeight();
		menu.setViewport(visibleH, true);
		for(int row=0; row<3; ++row) {
			menu.setCellText(0, row, saveNames[row]!=null?saveNames[row]:texts[54]);
		}
		// A negative saveSlot falls back to row 0.
		menu.select(saveSlot>=0?saveSlot:0, true);
		int boxH=popupTextOffset(menu.getLength(), true);
		setPopup(-1, 286-boxH, 220, boxH, texts[13], null);
		menu.originY=getPopupTextX();
		setSelection(2, saveNames[menu.getSelectedRow()]==null?-1:7);
		state=9;
		// Only the 0x10000 slot-change mark is kept; the background, popup and menu are shown.
		stateFlags=(0x10000&stateFlags)|7;
	}
	
	private void openNameInput() {
		// The content is the edit line (line height + 4), a 10-pixel gap and keyRows rows of
		// 18-pixel cells with 5-pixel gaps, minus the last gap.
		int contentH=smallFont.lineHeight+4+10+keyRows.length*23-5;
		setPopup(-1, -1, 220, popupTextOffset(contentH, true), texts[14], null);
		int editY=getPopupTextX();
		//prepare editable text box
		upperKeys.init(10, popupX+4, editY, popupWidth-8,
							smallFont.lineHeight+4, smallFont);
		upperKeys.setCursorVisible(true);
		upperKeys.setText(saveNames[saveSlot]);
		int cellSize=18, gapX=3, gapY=5;
		upperKeys.setGridLayout(popupX, editY+(smallFont.lineHeight+4+10), popupWidth,
										cellSize,
										cellSize, gapX, gapY, smallFont);
		// The slot is emptied while editing so that the duplicate check in state 10 skips it;
		// state 10 or 12 fills it again.
		saveNames[saveSlot]=null;
		setSelection(2, 6);
		state=10;
		// 19 shows the background, the popup and the key grid (bits 1, 2 and 0x10).
		stateFlags=19;
	}
	
	// a new profile starts from the default progress and is saved at once
	private void storeName() {
		resetProgress();
		saveProgress();
	}
	
	private void showConfirm() {
		setPopup(-1, 15, 220, 271, texts[50], "\\C"+saveHelper.score);
		int textDiff=getPopupInnerHeight()-messageBox.getHeight();
		if(textDiff>0) { popupY+=textDiff>>1; popupHeight-=textDiff; messageBox.originY+=textDiff>>1; }
		// Right hint 8 appears only for a new score that is not the best.
		int rightHint=(saveHelper.score!=0 && saveHelper.score!=saveHelper.bestScore)?8:-1;
		setSelection(2, rightHint);
		state=13;
		stateFlags=3;
	}
	
	private void buildScoreList() {
		//detect insert row
		ScoreTable t=saveHelper;
		int insertRow;
		// Row 10 means no new row: no score, a score equal to the best, or a full table whose last
		// entry beats it. Otherwise the score goes before the first entry it equals or beats; for
		// example, scores 500,300,100 and score 300 give row 1.
		if( t.score==0 || t.score==t.bestScore || (t.count==10 && t.score<t.scores[9]) )
			insertRow=10;
		else {
			insertRow=0;
			while( insertRow<t.count ) {
				if(t.score<t.scores[insertRow])
					++insertRow;
				else break;
			}
		}
		//additional row
		byte extra=(byte)((saveHelper.bestScore==0 || saveHelper.bestRank<=saveHelper.count)?0:1);
		int rows=saveHelper.count;
		// In a full table the inserted row pushes the last entry off instead of adding a row.
		if(insertRow<10 && rows<10)
			++rows;
		menu.init(3, rows+extra, 14, 0, 212, 243, smallFont, 4);
		menu.setColumnBounds(0, 4, 9);
		menu.setColumnBounds(2, 5, 9);
		// The name column is seven times the wider of the digit and letter widths, capped at 212
		// less nine digits and 2; for example, widths 7 and 8 give 56, below the cap of 147.
		int refs=smallFont.digitWidth>smallFont.letterWidth?smallFont.digitWidth:smallFont.letterWidth;
		//name column: seven wide characters, at most the space left beside the other columns
		int refNameWidth=212-9*smallFont.digitWidth-2;
		if(refs*7<=refNameWidth)
				refNameWidth=refs*7;
		menu.setColumnBounds(1, refNameWidth, 18);
		menu.setBackground(smallFont.lineHeight, 0, 0, 0);
		menu.refresh();
		int visibleH=menu.getContentHeight();
		if(visibleH>243) {
			menu.setViewport(243-2*(arrowImages[0].getHeight()+4), true);
			visibleH=243;
		}
		else menu.setViewport(visibleH, true);
		//insert visible rows
		int srcIdx=0;
		for(int row=0; row<rows; ++row) {
			menu.setCellText(0, row, ""+(row+1));
			String name;
			int value;
			if(row==insertRow) {
				// The inserted row shows the edited name, or else the current profile name.
				name=saveHelper.editedName;
				if(name==null)
					name=saveNames[saveSlot];
				value=saveHelper.score;
			}
			else {
				name=saveHelper.names[srcIdx];
				value=saveHelper.scores[srcIdx];
				++srcIdx;
			}
			menu.setCellText(1, row, name);
			menu.setCellText(2, row, ""+value);
		}
		if(extra==1) {
			int row=rows;
			menu.setCellText(0, row, ""+saveHelper.bestRank);
			menu.setCellText(1, row, saveHelper.editedName);
			menu.setCellText(2, row, ""+saveHelper.bestScore);
		}
		int boxH=popupTextOffset(visibleH, true);
		setPopup(-1, 286-boxH, 220, boxH, texts[1], null);
		// Centres the list in the part of the popup below its top 20 pixels.
		int xOff=20+((popupHeight-20-menu.getLength())/2);
		menu.originY=popupY+xOff;
		setSelection(2, 9);
		state=14;
		stateFlags=7;
	}
	
	private void showDialog(int mode) {
		int leftHint=-1;
		switch(mode) {
		case 0:
		case 1:{
			int contentH=smallFont.lineHeight+4+10+keyRows.length*23-5;
			// Name dialogs use the same layout as openNameInput, titled texts[87] or texts[88].
			setPopup(-1, -1, 220, popupTextOffset(contentH, true), texts[(mode==0)?87:88], null);
			//prepare editable text box
			int editY=getPopupTextX();
			upperKeys.init(7, popupX+4, editY, popupWidth-8, smallFont.lineHeight+4, smallFont);
			upperKeys.setCursorVisible(true);
			if(mode==0) {
				// Mode 0 starts from the profile name when no edited name exists yet.
				if(saveHelper.editedName==null)
					saveHelper.editedName=saveNames[saveSlot];
				upperKeys.setText(saveHelper.editedName);
			}
			else upperKeys.setText(saveHelper.newName);
			int cellSize=18, gapX=3, gapY=5;
			upperKeys.setGridLayout(popupX, editY+(smallFont.lineHeight+4+10), popupWidth,
											cellSize,
											cellSize, gapX, gapY, smallFont);
			setSelection(2, 6);
			stateFlags=19;
			break;
		}
		case 2:{
			messageBox.wrapText(texts[91], smallFont, 212);
			break;
		}
		case 3:{
			messageBox.wrapText(texts[92], smallFont, 212);
			break;
		}
		case 4:{
			messageBox.wrapText(texts[93], smallFont, 212);
			break;
		}
		case 5:{
			messageBox.wrapText(texts[90], smallFont, 212);
			leftHint=2;
			break;
		}
		case 6:{
			messageBox.wrapText(texts[89], smallFont, 212);
			leftHint=2;
			break;
		}
		case 7:{
			// Mode 7 closes the chain by rebuilding the screen that returnMode names.
			if(returnMode==13) {
				showConfirm();
				return;
			}
			buildScoreList();
			return;
		}
		}
		if(mode>1) {
			setPopup(-1, -1, 220, 271, null, null);
			int textH=messageBox.getHeight();
			// The text and, for modes below 5, the bannerImage with its 4 pixel gap are centred
			// vertically on the 320 pixel screen.
			int y=(320-(textH+(mode<5?bannerImage.getHeight()+4:0)))/2;
			// The box is also centred horizontally on its wrap width; with text 60 and banner 40
			// pixels high, y is (320-104)/2 = 108.
			messageBox.setPosition((240-messageBox.wrapWidth)/2,
							y, textH);
			// 11 shows the background, the popup and the message box.
			stateFlags=11;
			//the bannerImage below the text still has to be placed
			if( mode<5 )
				stateFlags|=0x10000000;
			setSelection(leftHint, -1);
		}
		state=15;
		// The parameter shadows the field, hence this.mode.
		this.mode=mode;
	}
}
