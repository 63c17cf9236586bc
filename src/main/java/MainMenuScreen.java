import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen
{
	private int state; //the current state.
	private Image splashImage;
	private int frameCounter;
	private SplashAnimator splashEffect;
	private int returnMode; //state that opened the dialogs of state 15
	private int mode; //the current dialog mode of state 15
	private int pendingMode; //result of the last score submission

	public MainMenuScreen(ScreenManager m)
	{
		super(m);
	}
	
    public final void showPage(int mode, int immediate){
    	setActive(mode, immediate!=0);
    }
	
	//the main update method
	public final boolean update() throws IOException {
		if( (flags&4)!=0 ) {
			if( listView.pollAction() == 1 )
				inputFlags|=1;
		}
		else if( (flags&8)!=0 || ( (flags&2)!=0 && (inputFlags&2)!=0 ) ) {
			textLabel.tick();
		}
		boolean kl=isKeyDown(16);
		int act=actionCode();
		switch(state) {
		case 0:{ //main menu
			if( !kl && act!=1 )
				return true;
			int idx=listView.getSelected();
			if(savedProfile!=null) {
				if(idx==0) {
					((ScreenManager)screenManager).switchScreen(0, 3, 0);
					return true;
				}
				// With a saved profile the resume row occupies index 0, so the remaining rows are
				// shifted down by one to share the same cases as the layout without it.
				--idx;
			}
			switch(idx) {
			case 0:
				if(savedProfile==null) {
					((ScreenManager)screenManager).switchScreen(0, 2, 0);
				}
				else {
					openPanel(-1, 15, 220, 271, null, labels[22]);
					int sd=screenHeight()-textLabel.getHeight();
					// Any spare height beside the text is split: half shifts the panel and the
					// text, and the whole amount narrows the panel, keeping the text centred.
					if(sd>0) { panelX+=sd>>1; panelW-=sd; textLabel.originY+=sd>>1; }
					setSoftKeys(4, 5);
					state=5;
					flags=3;
				}
				return true;
			case 1:{
				clearList();
				int boxH=measureBox(listView.getCount(), true);
				openPanel(-1, 286-boxH, 220, boxH, labels[10], null);
				listView.scrollY=boxTop();
				state=2;
				flags=3;
				return true;
			}
			case 2:
				showConfirm();
				return true;
			case 3:
				buildScoreList();
				return true;
			case 4: //selecting the slot for the name and starting the game
				flags|=0x10000;
				buildSlotMenu();
				return true;
			case 5:{
				openPanel(-1, 15, 220, 271, labels[2], labels[56]);
				int sd=screenHeight()-textLabel.getHeight();
				// Here the full spare height shifts the panel and the text instead of half of it.
				if(sd>0) { panelX+=sd; panelW-=sd; textLabel.originY+=sd; }
				setSoftKeys(2, -1);
				state=1;
				flags=3;
				return true;
			}
			case 6:{
				openPanel(-1, 15, 220, 271, labels[5], labels[55]);
				int sd=screenHeight()-textLabel.getHeight();
				if(sd>0) { panelX+=sd; panelW-=sd; textLabel.originY+=sd; }
				setSoftKeys(2, -1);
				state=3;
				flags=3;
				return true;
			}
			case 7:{
				openPanel(-1, 15, 220, 271, null, labels[16]);
				int sd=screenHeight()-textLabel.getHeight();
				if(sd>0) { panelX+=sd>>1; panelW-=sd; textLabel.originY+=sd>>1; }
				setSoftKeys(4, 5);
				state=4;
				flags=3;
				return true;
			}
			default:
				return true;
			}
		}
		case 1:{
			if( act==1 || kl ) {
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
			updateList();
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
			if( act==1 || kl )
				return false;
			if( act==2 ) {
				buildMainMenu(7);
			}
			return true;
		}
		case 5:{
			if( act==1 || kl ) {
				savedProfile=null;
				((ScreenManager)screenManager).switchScreen(0, 2, 0);
			}
			else if( act==2 ) {
				// Leaving the reset confirmation with the second soft key rebuilds the menu with
				// its first row selected, which is the resume row while a saved profile exists.
				buildMainMenu(0);
			}
			return true;
		}
		case 6:{ //logo animation
			if( (flags&1)!=0 ) {
				if( advanceSplash()==0 ) {
					flags&=~1;
					flags|=2;
					frameCounter=25;
				}
				return true;
			}
			if( (flags&2)!=0 ) {
				//countdown is used only to delay the pop out effect
				--frameCounter;
				if(frameCounter==0) {
					flags&=~2;
					flags|=4;
					//init pop out
					phase=0;
					targetY=320+splashImage.getHeight();
				}
				return true;
			}
			if( (flags&4)!=0 ) {
				advanceSplash();
				// The logo is gone once its top edge passes the 320 pixel screen height; its
				// pixels are then copied and the image dropped before the effect is built to keep
				// peak memory low.
				if( (posY-splashImage.getHeight())>=320 ) {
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
					flags=1;
					return true;
				}
			}
			return true;
		}
		case 7:{ //splash effect
			if( (flags&1)!=0 ) {
				if( splashEffect.advance()==100 ) {
					flags&=~1;
					flags|=2;
					frameCounter=25;
				}
				return true;
			}
			// After the effect reaches 100 it waits 25 more updates before the menu image is
			// reloaded.
			if( (--frameCounter)!=0 ) return true;
			//free memory
			splashEffect=null;
			System.gc();
			splashImage=Image.createImage("/gfx_240x320/splash.png");
			openPanel(-1, 15, 220, 271, null, labels[15]);
			int sd=screenHeight()-textLabel.getHeight();
			if(sd>0) { panelX+=sd>>1; panelW-=sd; textLabel.originY+=sd>>1; }
			setSoftKeys(4, 5);
			state=8;
			flags=3;
			return true;
		}
		case 8:{
			//waiting for any key
			if( act!=0 || kl ) {
				// Only action 1 counts as confirming; any other key still leads to the slot menu.
				confirmedAction=( act==1 );
				buildSlotMenu();
				return true;
			}
			return true;
		}
		case 9:{ //slot menu
			if( (listView.eventFlags&1)!=0 ) {
				int btn1=-1;
				if( slotNames[listView.getSelected()]!=null )
					btn1=7;
				setSoftKeys(2, btn1);
			}
			if( act==1 || kl ) {
				// In new game mode, confirming the slot already in use returns to the main menu;
				// picking another slot clears the current selection first.
				if( (flags&0x10000)!=0 ) {
					if( selectedSlot==listView.getSelected() ) {
						buildMainMenu(4);
						return true;
					}
					clearSelection();
				}
				selectedSlot=listView.getSelected();
				if( slotNames[listView.getSelected()]==null ) {
					openNameInput();
					return true;
				}
				loadSlot();
				setActive(0, false);
				return true;
			}
			if( act==2 ) {
				openPanel(-1, 15, 220, 271, null, labels[20]);
				int sd=screenHeight()-textLabel.getHeight();
				if(sd>0) { panelX+=sd>>1; panelW-=sd; textLabel.originY+=sd>>1; }
				setSoftKeys(4, 5);
				state=11;
				flags=3;
			}
			return true;
		}
		case 10:{ //name input
			textEditor.tick();
			if( act==1 ) {
				if(textEditor.getLength()==0)
					return true;
				String name=textEditor.getText();
				
				// Each of the three slots is checked from the last down; i stays at -1 only when
				// no other slot already uses the entered name.
				int i=3;
				while(--i>=0) {
					if(slotNames[i]==null)
						continue;
					if(slotNames[i].compareTo(name)==0) {
						//the name is already used by another slot
						slotNames[selectedSlot]=name;
						openPanel(-1, 15, 220, 271, null, labels[21]);
						//i is reused for the height difference
						if((i=screenHeight()-textLabel.getHeight())>0) { panelX+=i>>1; panelW-=i; textLabel.originY+=i>>1; }
						setSoftKeys(2, -1);
						state=12;
						flags=3;
						break;
					}
				}
				// Reached only when the loop ran to the end without a match, since the break
				// leaves i at 0 or above.
				if(i<0) {
					slotNames[selectedSlot]=textEditor.getText();
					storeName();
					setActive(0, false);
				}
				return true;
			}
			if( act==2 )
				textEditor.deleteBackward();
			return true;
		}
		case 11:{
			if( act!=0 || kl ) {
				if( act==1 || kl )
					slotNames[listView.getSelected()]=null;
				buildSlotMenu();
				return true;
			}
			return true;
		}
		case 12:{
			if( act!=0 || kl )
				openNameInput();
			return true;
		}
		case 13:{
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
			case 0: case 1:{
				if( act==1 ) {
					String name=textEditor.getText();
					if(name==null)
						return true;
					if( mode==0 ) {
						scoreTable.editedName=textEditor.getText();
						showDialog(1);
						return true;
					}
					scoreTable.newName=textEditor.getText();
					showDialog(2);
					return true;
				}
				if( act==2 ) {
					textEditor.deleteBackward();
					return true;
				}
				textEditor.tick();
				return true;
			}
			case 2:{
				// Flag 0x10000000 is set by showDialog for modes 2 to 4; the first update after it
				// places the indicator below the text and clears the flag, and only a later update
				// moves on.
				if( (flags&0x10000000)!=0 ) {
					flags&=0xefffffff;
					setActive(2, true);
					indicatorY=textLabel.originY+textLabel.scrollOffset+4;
					return true;
				}
				// A nonzero submission result leads to an error message: -1 chooses mode 6, any
				// other value mode 5.
				if(pendingMode!=0) {
					showDialog(pendingMode==-1?6:5);
					return true;
				}
				showDialog(3);
				return true;
			}
			case 3:{
				if( (flags&0x10000000)!=0 ) {
					flags&=0xefffffff;
					setActive(2, true);
					indicatorY=textLabel.originY+textLabel.scrollOffset+4;
					return true;
				}
				if(pendingMode!=0) {
					showDialog(6);
					return true;
				}
				// After the last dialog the flow returns to whichever screen opened it, the
				// confirmation of state 13 or the score list.
				showDialog(returnMode==13?7:4);
				return true;
			}
			case 4:{
				if( (flags&0x10000000)!=0 ) {
					flags&=0xefffffff;
					setActive(2, true);
					indicatorY=textLabel.originY+textLabel.scrollOffset+4;
					return true;
				}
				showDialog(pendingMode!=0?6:7);
				return true;
			}
			case 5:case 6:{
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
				// A score that is zero or equal to the best skips name entry and goes straight to
				// the submission dialog of mode 4.
				showDialog( (scoreTable.score==0 || scoreTable.score==scoreTable.bestScore) ? 4 : 0 );
				returnMode=14;
			}
			return true;
		}
		}
		return true;
	}

	public final void paint(Graphics g) {
		if( state==6 ) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			setClip(0, 0, 240, 320);
			drawSprite(splashImage, g,
				(240-splashImage.getWidth())/2, posY-splashImage.getHeight()/2);
			return;
		}
		if( state==7 ) {
			splashEffect.paint(g, 0, 0);
			return;
		}
		// Flag 1 makes the background image draw just once and then clears itself, so it is not
		// repainted every frame.
		if((flags&1)!=0) {
			flags&=~1;
			drawImage(splashImage, g, 0, 0);
		}
		if( (flags&2)!=0 ) paintPanel(g);
		if( (flags&4)!=0 || state==2 ) {
			listView.paint(g);
			if(listView.getCount()<listView.getContentHeight()) {
				if(listView.hasMoreAbove())
					drawImage(icons[0], g, ((240-icons[0].getWidth())/2),
					listView.scrollY-4-icons[0].getHeight() );
				if(listView.hasMoreBelow())
					drawImage(icons[1], g, ((240-icons[0].getWidth())/2),
							listView.scrollY+listView.getCount()+4 );
			}
		}
		if( (flags&8)!=0 ) {
			TextLabel.requestRedraw();
			textLabel.paint(g);
		}
		if( (flags&0x10)!=0 ) textEditor.paint(g);
		if( (flags&0x20)!=0 ) hud.paint(g);
		paintOverlay(g);
	}

	protected final void enterState() throws IOException {
		switch( entryMode ) {
		case 0:{
			if(splashImage==null)
				splashImage=Image.createImage("/gfx_240x320/splash.png");
			buildMainMenu( savedProfile==null?0:-1 );
			startTransition(0);
			backdrop.setPosition(0, tileLookup[tileIndex[0]]);
			backdrop.setVisible(0, -1);
			return;
		}
		//logo pop up animation
		case 1:{
			splashImage=Image.createImage("/gfx_240x320/logo.png");
			posY=-(splashImage.getHeight()/2);
			speed=24;
			stepCount=4;
			phase=4;
			targetY=160;
			flags=1;
			state=6;
			return;
		}
		case 2:{
			// The submission uses the dialog mode field minus one, so mode 2 submits with 1, mode
			// 3 with 2 and mode 4 with 3.
			pendingMode=scoreTable.submitScore(mode-1);
			break;
		}
		}
	}
	
	public final boolean handlePointer(int x, int y) {
		if(super.handlePointer(x, y)) return true;
		if((flags&0x10)!=0)
			return textEditor.handlePointer(x, y);
		return false;
	}

	private void buildMainMenu(int selectedRow) {
		int layoutRows=savedProfile==null?8:9;
		listView.setLayout(1, layoutRows, 14, 0,
						212, 120, font, 6);
		listView.setSize(0, 212, 20);
		int bg=0xa04f6e, brd=0x88234a;
		listView.setTitle(font.lineHeight+rowOffset, 0, bg, brd);
		listView.clear();
		// The content height decides whether the list fits in the 120 pixel box; when it does not,
		// the viewport shrinks by the height of two arrows plus their 4 pixel gaps.
		int visibleH=listView.getContentHeight();
		if(visibleH>120) {
			//leave room for the scroll arrows
			int arrowsH=2*(icons[0].getHeight()+4);
			listView.setViewport(120-arrowsH, true);
			visibleH=listView.getCount()+arrowsH;
		}
		else listView.setViewport(visibleH, true);
		int row=0;
		if(savedProfile!=null) {
			listView.addItem(0, 0, labels[7]);
			row=1;
		}
		// Items are added out of order but each carries its own row index, so the visible order
		// follows the second argument and rows 0 to 7 are all filled after the optional resume
		// row.
		listView.addItem(0, row, labels[0]);
		listView.addItem(0, row+5, labels[2]);
		listView.addItem(0, row+2, labels[50]);
		listView.addItem(0, row+3, labels[1]);
		listView.addItem(0, row+1, labels[10]);
		listView.addItem(0, row+4, labels[4]);
		listView.addItem(0, row+6, labels[5]);
		listView.addItem(0, row+7, labels[6]);
		// The requested row is given in the layout without a saved profile, so it is shifted by
		// one when the resume row is present.
		listView.select(savedProfile==null?selectedRow:selectedRow+1);

		int boxH=measureBox(visibleH, false);
		openPanel(-1, 286-boxH, 220, boxH, null, null);
		listView.scrollY=boxTop();
		//skip the scroll arrow above the list
		if( listView.getContentHeight()>listView.getCount() )
			listView.scrollY+=icons[0].getHeight()+4;

		setSoftKeys(2, -1);
		state=0;
		flags=7;
	}
	
	private void buildSlotMenu() {
		listView.setLayout(1, 3, 14, 0, 212, 120, font, 6);
		listView.setSize(0, 212, 20);
		int bg=0xa04f6e, brd=0x88234a;
		listView.setTitle(font.lineHeight+rowOffset, 0, bg, brd);
		listView.clear();
		int visibleH=listView.getContentHeight();
		listView.setViewport(visibleH, true);
		for(int row=0; row<3; ++row) {
			listView.addItem(0, row, slotNames[row]!=null?slotNames[row]:labels[54]);
		}
		listView.select(selectedSlot>=0?selectedSlot:0);
		int boxH=measureBox(listView.getCount(), true);
		openPanel(-1, 286-boxH, 220, boxH, labels[13], null);
		listView.scrollY=boxTop();
		setSoftKeys(2, slotNames[listView.getSelected()]==null?-1:7);
		state=9;
		// Bit 0x10000 survives the rebuild, so the slot menu still knows it was opened to pick a
		// slot for a new game rather than from the splash.
		flags=(0x10000&flags)|7;
	}
	
	private void openNameInput() {
		int contentH=font.lineHeight+4+10+rows.length*23-5;
		openPanel(-1, -1, 220, measureBox(contentH, true), labels[14], null);
		int editY=boxTop();
		//prepare editable text box
		textEditor.init(10, boxX+4, editY, boxW-8,
							font.lineHeight+4, font);
		textEditor.setCursorVisible(true);
		textEditor.setText(slotNames[selectedSlot]);
		int radix=18, rOff=3, cOff=5;
		textEditor.selectCellAt(boxX, editY+(font.lineHeight+4+10), boxW,
										radix,
										radix, rOff, cOff, font);
		// The slot is cleared while editing, so its own old name never counts as a duplicate in
		// the check of state 10.
		slotNames[selectedSlot]=null;
		setSoftKeys(2, 6);
		state=10;
		flags=19;
	}
	
	private void showConfirm() {
		openPanel(-1, 15, 220, 271, labels[50], "\\C"+scoreTable.score);
		int textDiff=screenHeight()-textLabel.getHeight();
		if(textDiff>0) { panelX+=textDiff>>1; panelW-=textDiff; textLabel.originY+=textDiff>>1; }
		int key3=(scoreTable.score!=0 && scoreTable.score!=scoreTable.bestScore)?8:-1;
		setSoftKeys(2, key3);
		state=13;
		flags=3;
	}
	
	private void buildScoreList() {
		//detect insert row
		ScoreTable t=scoreTable;
		int insertRow;
		// No row is inserted for a zero score, a score equal to the best, or a full table of 10
		// whose last entry beats the new score; 10 lies past every real row.
		if( t.score==0 || t.score==t.bestScore || (t.count==10 && t.score<t.scores[9]) )
			insertRow=10;
		else {
			insertRow=0;
			// Scores are kept in descending order, so the new score goes before the first entry
			// that is not greater than it; equal scores are placed above the older entry.
			while( insertRow<t.count ) {
				if(t.score<t.scores[insertRow])
					++insertRow;
				else break;
			}
		}
		//additional row
		byte extra=(byte)((scoreTable.bestScore==0 || scoreTable.bestRank<scoreTable.count)?0:1);
		int rows=scoreTable.count;
		if(insertRow<10 && rows<10)
			++rows;
		listView.setLayout(3, rows+extra, 14, 0, 212, 243, font, 4);
		listView.setSize(0, 4, 9);
		listView.setSize(2, 5, 9);
		int refs=font.digitWidth>font.maxCharWidth?font.digitWidth:font.maxCharWidth;
		//name column: seven wide characters, at most the space left beside the other columns
		int refNameWidth=212-9*font.digitWidth-2;
		if(refs*7<=refNameWidth)
				refNameWidth=refs*7;
		listView.setSize(1, refNameWidth, 18);
		listView.setTitle(font.lineHeight, 0, 0, 0);
		listView.clear();
		int visibleH=listView.getContentHeight();
		if(visibleH>243) {
			listView.setViewport(243-2*(icons[0].getHeight()+4), true);
			visibleH=243;
		}
		else listView.setViewport(visibleH, true);
		//insert visible rows
		int srcIdx=0;
		for(int row=0; row<rows; ++row) {
			listView.addItem(0, row, ""+(row+1));
			String name;
			int value;
			// Rows after the inserted one read from srcIdx, which lags the row number by one, so
			// table entries move down a rank.
			if(row==insertRow) {
				name=scoreTable.editedName;
				if(name==null)
					name=slotNames[selectedSlot];
				value=scoreTable.score;
			}
			else {
				name=scoreTable.names[srcIdx];
				value=scoreTable.scores[srcIdx];
				++srcIdx;
			}
			listView.addItem(1, row, name);
			listView.addItem(2, row, ""+value);
		}
		if(extra==1) {
			int row=rows;
			listView.addItem(0, row, ""+scoreTable.bestRank);
			listView.addItem(1, row, scoreTable.editedName);
			listView.addItem(2, row, ""+scoreTable.bestScore);
		}
		int boxH=measureBox(visibleH, true);
		openPanel(-1, 286-boxH, 220, boxH, labels[1], null);
		int xOff=20+((panelW-20-listView.getCount())/2);
		listView.scrollY=panelX+xOff;
		setSoftKeys(2, 9);
		state=14;
		flags=7;
	}
	
	private void showDialog(int mode) {
		int key2=-1;
		switch(mode) {
		case 0:
		case 1:{
			int contentH=font.lineHeight+4+10+rows.length*23-5;
			openPanel(-1, -1, 220, measureBox(contentH, true), labels[(mode==0)?87:88], null);
			//prepare editable text box
			int editY=boxTop();
			textEditor.init(7, boxX+4, editY, boxW-8, font.lineHeight+4, font);
			textEditor.setCursorVisible(true);
			if(mode==0) {
				if(scoreTable.editedName==null)
					scoreTable.editedName=slotNames[selectedSlot];
				textEditor.setText(scoreTable.editedName);
			}
			else textEditor.setText(scoreTable.newName);
			int radix=18, rOff=3, cOff=5;
			textEditor.selectCellAt(boxX, editY+(font.lineHeight+4+10), boxW,
											radix,
											radix, rOff, cOff, font);
			setSoftKeys(2, 6);
			flags=19;
			break;
		}
		case 2:{
			textLabel.setText(labels[91], font, 212);
			break;
		}
		case 3:{
			textLabel.setText(labels[92], font, 212);
			break;
		}
		case 4:{
			textLabel.setText(labels[93], font, 212);
			break;
		}
		case 5:{
			textLabel.setText(labels[90], font, 212);
			key2=2;
			break;
		}
		case 6:{
			textLabel.setText(labels[89], font, 212);
			key2=2;
			break;
		}
		case 7:{
			if(returnMode==13) {
				showConfirm();
				return;
			}
			buildScoreList();
			return;
		}
		}
		if(mode>1) {
			openPanel(-1, -1, 220, 271, null, null);
			int textH=textLabel.getHeight();
			// The text and, for modes below 5, the indicator with its 4 pixel gap are centred
			// vertically on the 320 pixel screen.
			int y=(320-(textH+(mode<5?indicator.getHeight()+4:0)))/2;
			textLabel.setPosition((240-textLabel.width)/2,
							y, textH);
			flags=11;
			//the indicator below the text still has to be placed
			if( mode<5 )
				flags|=0x10000000;
			setSoftKeys(key2, -1);
		}
		state=15;
		this.mode=mode;
	}
}
