/*
 * Runs a falling-block match game on a canvas. The grid's row 0 fills one cell at a time and is
 * then pushed up, while the player clears connected groups of one colour, bombs and colour bombs.
 * loadResourceTables builds image, sound and text names plus a flat layout table, which loadLevel
 * reads in order to build the sprites in m_gameScene and the two halves of m_blockSprites. Keys go
 * through keyPressed and handleAction, and touches through handleTouch; both drive switchState,
 * which shows and hides most sprites for each state. tickFrame runs everything timed: feeding and
 * pushing rows, cascading falls and slides, the level-end reveal and the game-over countdown.
 * m_gridContent is the model, and the code that moves its content also updates the block sprite
 * frames and the colour-cycling cell.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class CollapseGame extends GameCanvas {

	private static final int k_GRID_COLUMN_LIMIT = 2;
	private static final int k_SCORE_ROW_SPACING = 3;
	private static final int k_COMBO_MULTIPLIER_BASE = 4;
	private static final int k_BOTTOM_ROW_IDX = 28;
	private static final int k_HUD_TOP_MARGIN = 6;
	private static final int k_BONUS_TEXT_MARGIN = 7;
	private static final int k_PROMO_ROW_SPACING = 9;
	private static final int k_CELL_SIZE = 13;
	private static final int k_PROMO_TEXT_Y = 24;
	private static final int k_EXIT_BUTTON_Y = 27;
	private static final int k_GRID_PADDING_TOP = 8;
	private static final int k_WARNING_FRAME_DELAY = 5;
	private static final int k_START_LEVEL_DELAY = 44;
	/**
	 * State codes held in m_state; codes 9 to 11 are full-screen views that replace the menu
	 * items, and the rest are game phases.
	 */
	private static final int k_state_IDLE = 0;
	private static final int k_state_PLAYING = 1;
	private static final int k_state_GAME_OVER = 2;
	private static final int k_state_SHOW_SCORE = 4;
	private static final int k_state_LEVEL_UP = 5;
	private static final int k_state_NEXT_LEVEL = 6;
	private static final int k_state_PAUSED = 7;
	private static final int k_state_PROMO = 8;
	private static final int k_screen_HELP = 9;

	private static final int k_screen_HIGHSCORE = 10;

	private static final int k_screen_ENTER_HIGHSCORE = 11;

	/**
	 * Indexes into soundNames passed to playSoundAt, so their order must match the sounds array
	 * built in loadResourceTables.
	 */
	private static final int k_SOUND_GOOD_MATCH = 0;
	private static final int k_SOUND_BAD_MATCH = 1;
	private static final int k_SOUND_BLOCKS_DROP = 2;
	private static final int k_SOUND_BLOCKS_CLEAR = 3;
	private static final int k_SOUND_BLOCKS_SLIDE = 4;
	private static final int k_SOUND_LEVEL_UP = 5;

	private static final int k_SOUND_BONUS_EMPTY = 6;
	private static final int k_SOUND_BONUS_BIG_HIT = 7;

	private static final int k_SOUND_NEW_BLOCK_ROW = 8;
	private static final int k_SOUND_NEW_BLOCKS_FALL = 9;
	private static final int k_SOUND_BONUS_ALL_GONE = 10;

	private static final int k_SOUND_BONUS_BIG_FX = 11;

	private static final int k_SOUND_GAME_OVER = 12;
	private static final int k_SOUND_SINGLE_WARNING = 13;
	private static final int k_SOUND_BOMB = 14;
	private static final int k_SOUND_FINAL_WARNING = 15;

	// block values 6..15 are colour bombs (6 + colour * 2), 16 is a bomb
	private static final int k_space_COLOUR_BOMB = 6;
	private static final int k_space_BOMB = 16;

	/**
	 * Block-sprite frames 18 to 22 animate the highlight on empty cells during the level-end
	 * reveal; tickFrame steps each one up until it reaches 22.
	 */
	private static final int k_SPRITE_WATER_HIGHLIGHT = 18;
	private static final int k_SPRITE_WATER_HIGHLIGHT_END = 22;
	/**
	 * removeMarkedBlocks starts each exploder at frame 23; advanceBlockFrames steps it to 24 and
	 * hides it on the following step.
	 */
	private static final int k_SPRITE_EXPLODE_START = 23;
	private static final int k_SPRITE_EXPLODE_END = 24;

	public final int k_SPRITE_INFORMATION = 26;

	/**
	 * Start of the exploder half of m_blockSprites: rows times columns, which is 88 for the 11 by
	 * 8 grid.
	 */
	private int m_coverGridOffset;
	/**
	 * Set by switchState after its sprite changes, and set directly to PROMO at the end of a
	 * level.
	 */
	private volatile int m_state;
	private int m_score;
	/**
	 * Rows still to be pushed up before the level ends; advanceLevel takes one off per push.
	 */
	private int m_rowsLeft;
	/**
	 * Value of m_rowsLeft at the last speed-up, or 0 once the end-of-level speed-up has fired.
	 */
	private int m_rowsLeftAtSpeedUp;
	private int m_level;

	private short m_gridRowCount;

	private short m_gridColumnCount;
	private short m_blockBaseSize;
	private int m_bottomRowY;
	/**
	 * spawnInitialRows fills rows 1 to m_initialBlocks minus 1; advanceLevel sets it per level,
	 * and loadLevel sets it to the row count for the attract grid.
	 */
	private int m_initialBlocks = 6;
	/**
	 * Indexed [column][row], with row 0 at the bottom as the new-block row. A cell holds -1 when
	 * empty, 0 up to the colour count minus 1 for a plain colour, 6 to 15 for a colour bomb and 16
	 * for a bomb.
	 */
	private int[][] m_gridContent;
	private int m_numberOfBlockColours;
	private int m_gridTopY;
	private int m_gridBottomOffset;
	private int m_gridLeftX;
	private int m_gridRightX;
	/**
	 * Cell of the single colour-cycling block, or -1 when there is none; code that moves grid
	 * content keeps these pointing at that block.
	 */
	private int m_cyclingBlockRow = -1;
	private int m_cyclingBlockColumn = -1;
	private int m_colourCycleTimer;
	/**
	 * Next column of row 0 to receive a block; it equals the column count once the row is full and
	 * waiting to be pushed.
	 */
	private int m_gridUpdateColumnOffset;
	private int m_nextLevelTimer;
	private int m_gameOverTimer;
	/**
	 * Ticks until the next rise step; it is reloaded from m_blockRiseUnitTime after each step.
	 */
	private int m_riseCountdown;
	private int m_blockRiseUnitTime;
	/**
	 * Number of sideways slides since the last touch; it narrows the column range that
	 * shiftBlocksSideways scans.
	 */
	private int m_collapseCount;
	/**
	 * Cell the level-end reveal in tickFrame will examine next; it moves left to right, then one
	 * row down.
	 */
	private int m_revealRow;
	private int m_revealColumn;
	private int m_bonusTextTimer;
	private int m_pauseTimer;
	/**
	 * Both start at 1 so the first tickFrame runs their work at once.
	 */
	private int m_explosionTimer = 1;
	private int m_audioTimer = 1;
	/**
	 * Progress through the 9, #, # key sequence: 0 to 2 while it is being entered, and -1 once it
	 * is complete.
	 */
	private int m_cheatSequence;
	private static boolean s_hasSavedGame = false;
	private boolean m_exiting;
	private int m_currentBoxViewX = -1;
	private int m_currentBoxViewY = -1;
	private int m_selectedRow;
	private int m_selectedColumn;
	/**
	 * Taken from the final entry of the layout table; only a positive value lets the end of a
	 * level lead to the promo screen.
	 */
	private int m_lastLevelShown;
	private boolean m_promoActive;
	/**
	 * Cells chosen for removal by the marking methods, same [column][row] layout as m_gridContent;
	 * removeMarkedBlocks clears the marks it consumes.
	 */
	private boolean[][] m_markedBlocks;
	/**
	 * Pending cascade steps: tickFrame runs the next fall or slide once all block sprites have
	 * stopped moving.
	 */
	private boolean m_fallQueued;
	private boolean m_slideQueued;
	private boolean m_levelInProgress;
	/**
	 * Whether the reveal row seen so far has no blocks; it is reset to true at the start of each
	 * row.
	 */
	private boolean m_rowEmpty;
	private Random m_randomGenerator;
	private FontHolder m_paintHeaderFont;
	private FontHolder m_infoFont;
	private FontMetrics m_fontMetrics;
	private Color m_darkRedColour = new Color(204, 0, 0);
	private Color m_redColour = new Color(255, 0, 0);
	/**
	 * The first half holds block sprites indexed row * columns + column, and the second half holds
	 * exploder sprites at the same cell positions.
	 */
	private SlidingSprite[] m_blockSprites;
	private SlidingSprite m_clickStartSprite;
	private SlidingSprite m_levelCompleteSprite;
	private SlidingSprite m_gameOverSprite;
	/**
	 * Flat layout table from loadResourceTables, which loadLevel reads strictly in order.
	 */
	private int[] m_levelData;
	private int m_extraPosition;
	/**
	 * Reused by selectCell as the target of computeBounds.
	 */
	private Rect m_bounds = new Rect();

	/**
	 * Sets up the base canvas, falls back to a default data file name when no title is given,
	 * reserves the scene slots that loadLevel fills, and builds the resource tables.
	 */
	public void initGame(NameHolder listener, Object canvas,
			String title, int step) {
		super.initGame(listener, canvas, title, step);

		if (title == null || title.length() == 0)
			super.dataFileName = "Collapse.dat";
		// 45 slots; loadLevel also records this count in m_extraPosition.
		m_gameScene = new Widget[45];

		Log.logVerbose("About to load hardcoded file");
		loadResourceTables();
	}

	/**
	 * Builds the name tables and the layout table that loadLevel reads; each entry's position, not
	 * its name, decides which sprite receives it.
	 */
	private void loadResourceTables() {
		String[] images = { "/CollapseBackground.png",
				"/CollapseBackgroundLeft.png",
				"/CollapseBackgroundTop.png",
				"/not_used.png",
				"/not_used.png",
				"/CollapseGameOver.png",
				"/CollapseLevelComplete.png",
				"/not_used.png",
				"/CollapseBase.png",
				"/CollapseBlocks.png",
				"/CollapseNumbers.png",
				"/CollapseBigNumbers.png",
				"/not_used.png",
				"/not_used.png",
				"/not_used.png",
				"/not_used.png",
				"/not_used.png",
				"/not_used.png",
				"/not_used.png",
				"/not_used.png",
				"/not_used.png",
				"/not_used.png",
				"/not_used.png",
				"/not_used.png" };

		// Index 0 prefixes bonus messages, 1 is the pause text and 4 labels the empty-row bonus.
		String[] texts = { "BONUS: ",
				"PAUSED",
				"",
				"",
				"BONUS"
		};

		// Order must match the k_SOUND_ constants.
		String[] sounds = { "sounds/stcollapse/GoodHit.au",
				"sounds/stcollapse/BadHit.au",
				"*sounds/stcollapse/BlocksDrop.au",
				"*sounds/stcollapse/BlocksClear.au",
				"*sounds/stcollapse/BlocksSlide.au",
				"*sounds/stcollapse/winnr2.au",
				"*sounds/stcollapse/BonusRow.au",
				"*sounds/stcollapse/BonusBlock.au",
				"sounds/stcollapse/NewRow.au",
				"sounds/stcollapse/NewBlock.au",
				"*sounds/stcollapse/BonusAllClear.au",
				"*sounds/stcollapse/BonusBigChunk.au",
				"*sounds/stcollapse/GameOver.au",
				"*sounds/stcollapse/Warning.au",
				"*sounds/stcollapse/Bomb.au",
				"sounds/stcollapse/Warning2.au"
		};

		// Layout inputs for 16-pixel blocks in an 11 by 8 grid; the values derived from them are
		// worked out below.
		int xOffset = 0;
		int yOffset = 0;
		int leftMargin = 0;
		int rightMargin = 0;
		int bottomMargin = 0;
		int maxRows = 11;
		int gridRows = 11;
		int gridColumns = 8;
		int promoX = 25;
		int promoY = 30;
		int promoOffset = 0;
		int hudOffsetX = yOffset;
		int hudOffsetY = yOffset;
		int baseHeight = 8;
		int screenHeight = getHeight();
		int screenWidth = getWidth();
		int scoreAreaX = 107;
		int scoreAreaY = 62;
		int levelAreaX = 107;
		int levelAreaY = 95;
		int centerX = screenWidth / 2;
		int scoreY = screenHeight - 7;
		int topBackgroundX = 0;
		int bonusY = -99;
		int bonusX = -99;
		int baseX = -99;
		int spriteOffsetY = 0;
		int panelWidth = 176;
		int screenBottom = 182;
		int buttonOffsetY = 0;
		int buttonOffsetX = 16;
		int buttonSpacing = 6;
		int levelX = 150;
		int levelY = 56;
		int movesX = 150;
		int movesY = 89;
		int blockSize = 16;
		// Horizontal centre of the grid: 0 + 8 * 16 / 2 = 64.
		int scoreX = xOffset + gridColumns * blockSize / 2;
		int backgroundY = 0;
		int leftBackgroundY = 0;
		int messageOffsetX = 25;
		int pausedX = 40;
		int pausedY = 50;
		// Right edge of the grid, 8 * 16 = 128, which is where the background image is placed.
		int backgroundX = gridColumns * blockSize + xOffset;

		// -99 marks a value that has not been set. All three start unset here, so bonusY becomes
		// 182 - 8 * 2 - 3 = 163 and the other two take xOffset.
		if (bonusY == -99)
			bonusY = screenBottom - baseHeight * 2 - 3;
		if (bonusX == -99)
			bonusX = xOffset;
		if (baseX == -99)
			baseX = xOffset;

		// Read in order by loadLevel: two skipped entries, block size, rows, columns and the grid
		// origin (bottom row at 182 - 16 - 8 = 158). Then come x,y pairs for each sprite in
		// creation order, such as score at 64,175 and the pause button at 88,87. Next are
		// seven-value groups for the buttons, and the final entry becomes m_lastLevelShown.
		int[] levelData = new int[] { 2, 0, blockSize, gridRows, gridColumns,
				0 + xOffset, screenBottom - blockSize - baseHeight,
				backgroundX, backgroundY,
				0, leftBackgroundY,
				topBackgroundX, 0,
				0 + xOffset, screenBottom - blockSize - baseHeight,
				40 + xOffset + messageOffsetX, 15 + yOffset + spriteOffsetY,
				13 + xOffset + messageOffsetX, 34 + yOffset + spriteOffsetY,
				12 + xOffset + messageOffsetX, 33 + yOffset + spriteOffsetY,
				bonusX, bonusY,
				baseX, screenBottom - baseHeight,
				scoreX, scoreY,
				levelX, levelY,
				movesX, movesY,
				88, 87,
				pausedX + xOffset, pausedY + yOffset,
				6, 19,
				1, 1, 1, -1, -1, 46, 57,
				1, 1, 1, -1, -1, 13, 57,
				1, 2, 1, 0, -1, 13 + xOffset + buttonOffsetX,
				19 + yOffset + buttonOffsetY + buttonSpacing * 1,
				1, 2, 1, 0, -1, 16 + xOffset + buttonOffsetX,
				36 + yOffset + buttonOffsetY + buttonSpacing * 2,
				1, 2, 1, 0, -1, 25 + xOffset + buttonOffsetX, 45,
				1, 2, 1, 0, -1, 41 + xOffset + buttonOffsetX, 45,
				1, 2, 1, 0, -1, 33 + xOffset + buttonOffsetX,
				53 + yOffset + buttonOffsetY + buttonSpacing * 3,
				1, 2, 1, 0, -1, 16 + xOffset + buttonOffsetX,
				70 + yOffset + buttonOffsetY + buttonSpacing * 4,
				1, 2, 1, 0, -1, 16 + xOffset + buttonOffsetX,
				87 + yOffset + buttonOffsetY + buttonSpacing * 5,
				1, 2, 1, 0, -1, 33 + xOffset + buttonOffsetX,
				87 + yOffset + buttonOffsetY + buttonSpacing * 5,
				40 + xOffset, 15 + yOffset, -1 };

		// loadLevel indexes its images in the order of this array.
		super.imageNames = images;
		super.soundNames = sounds;
		m_levelData = levelData;
		extraNames = texts;
	}

	/**
	 * Reports ready unconditionally.
	 */
	public boolean isReady() {
		return true;
	}

	/**
	 * Builds every sprite from the loaded images and m_levelData using two cursors: i over the
	 * layout table and imageIndex over the images. Each cursor is advanced even for sprites that
	 * take no image or position, so later entries stay aligned. Afterwards it fills the attract
	 * grid, switches to IDLE and hands over to the base class.
	 */
	public void loadLevel(LoadedImage[] inactiveimages,
			Object[] preparedsounds) {

		int i = 0;
		// number of sprites total in m_gameScene
		this.m_extraPosition = 45;

		this.sounds = preparedsounds;

		// Without a layout table nothing can be built, but the prepared sounds are still kept.
		if (m_levelData == null) {
			return;
		}

		short width = (short) getWidth();
		short height = (short) getHeight();

		// set the size of the canvas
		super.setSize(width, height);
		int imageIndex = 0;
		int sceneIndex = 0;

		// Skip the first two table entries.
		i++;
		i++;
		this.m_blockBaseSize = (short) m_levelData[i++];

		this.m_gridRowCount = (short) m_levelData[i++];
		this.m_gridColumnCount = (short) m_levelData[i++];

		this.m_gridLeftX = m_levelData[i++];
		// With the shipped table the right edge is 0 + 8 * 16 - 1 = 127, the top is 158 - 10 * 16
		// + 1 = -1, and the bottom edge is 158 + 16 - 1 = 173; handleTouch tests touches against
		// these.
		this.m_gridRightX = this.m_gridLeftX
				+ this.m_gridColumnCount * this.m_blockBaseSize - 1;
		this.m_bottomRowY = m_levelData[i++];
		this.m_gridTopY = this.m_bottomRowY
				- (this.m_gridRowCount - 1) * this.m_blockBaseSize + 1;
		this.m_gridBottomOffset = this.m_bottomRowY + this.m_blockBaseSize - 1;

		// Both arrays use [column][row] and share their indices.
		this.m_gridContent = new int[this.m_gridColumnCount][this.m_gridRowCount];
		this.m_markedBlocks = new boolean[this.m_gridColumnCount][this.m_gridRowCount];

		this.m_randomGenerator = new Random();

		addProgress(30, 0);

		this.m_infoFont = FontHolder.createFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.m_fontMetrics = FontMetrics.fromFontHolder(this.m_infoFont);

		Log.logVerbose("Creating background sprite");
		Log.logMemory();
		resumeAudio();

		// Records whether a saved game can be resumed; the idle menu and the Resume touch both
		// read this.
		s_hasSavedGame = HighScores.tryLoadSaveGame();

		Sprite background = new Sprite();
		background.setImage(inactiveimages[imageIndex++]);
		background.setPosition(m_levelData[i++], m_levelData[i++]);

		// The group holds the background and, later, every exploder and block sprite.
		Group group = new Group(width, height, this);
		group.addChild(background);

		background.onTick();
		background.onShow();

		this.m_gameScene[2] = group;

		Sprite leftBackground = new Sprite();
		leftBackground.setImage(inactiveimages[imageIndex++]);
		leftBackground.setPosition(m_levelData[i++], m_levelData[i++]);
		this.m_gameScene[3] = leftBackground;

		Sprite topBackground = new Sprite();
		topBackground.setImage(inactiveimages[imageIndex++]);
		topBackground.setPosition(m_levelData[i++], m_levelData[i++]);
		this.m_gameScene[4] = topBackground;

		addProgress(40, 0);
		Log.logVerbose("Creating new blocks cover sprite");
		Log.logMemory();

		// Covers the row of new blocks
		Sprite coverSprite = new GridSprite(
				(short) (this.m_gridColumnCount * this.m_blockBaseSize),
				this.m_blockBaseSize, this.m_blockBaseSize, 0, Color.ORANGE);
		// The cover takes no image, but its image slot is still skipped.
		imageIndex++;
		coverSprite.setPosition(m_levelData[i], m_levelData[i + 1]);
		i += 2;
		this.m_gameScene[13] = coverSprite;

		Log.logVerbose("Creating click start sprite");
		Log.logMemory();

		// The click-start sprite takes no image either; imageIndex still advances to keep the
		// following sprites aligned with the images array.
		this.m_clickStartSprite = new SlidingSprite(null, 1, 1, null);
		imageIndex++;
		this.m_clickStartSprite.setPosition(m_levelData[i], m_levelData[i + 1]);
		i += 2;
		this.m_clickStartSprite.slideTo(10, 10, true);
		this.m_clickStartSprite.onTick();
		this.m_clickStartSprite.onShow();

		Log.logVerbose("Creating game over sprite");
		Log.logMemory();

		this.m_gameOverSprite = new SlidingSprite(inactiveimages[imageIndex++], 1, 1,
				null);
		this.m_gameOverSprite.setPosition(m_levelData[i], m_levelData[i + 1]);
		i += 2;
		this.m_gameOverSprite.slideTo(10, 10, true);
		this.m_gameOverSprite.setActive(false);
		this.m_gameOverSprite.onPause();
		this.m_gameOverSprite.onTick();
		this.m_gameOverSprite.onShow();

		Log.logVerbose("Creating level complete sprite");
		Log.logMemory();
		this.m_levelCompleteSprite = new SlidingSprite(inactiveimages[imageIndex++], 1, 1,
				null);
		this.m_levelCompleteSprite.setPosition(m_levelData[i], m_levelData[i + 1]);
		i += 2;
		this.m_levelCompleteSprite.slideTo(10, 10, true);
		this.m_levelCompleteSprite.onPause();
		this.m_levelCompleteSprite.setActive(false);
		this.m_levelCompleteSprite.onTick();
		this.m_levelCompleteSprite.onShow();

		Log.logVerbose("Creating high score sprite");
		short scoreWidth = (short) (getWidth() - 15);
		short scoreHeight = (short) getHeight();

		// Hidden until a high-score view is shown.
		Sprite highScores = new HighScores("Collapse", scoreWidth, scoreHeight);
		highScores.setPosition(7, 0);
		highScores.setActive(false);
		this.m_gameScene[42] = highScores;

		Log.logVerbose("Creating all gone bonus sprite");
		Log.logMemory();
		Sprite allGoneSprite = new Sprite();
		allGoneSprite.setImage(inactiveimages[imageIndex++]);
		allGoneSprite.setPosition(m_levelData[i], m_levelData[i + 1]);
		this.m_gameScene[43] = allGoneSprite;
		i += 2;

		Sprite baseSprite = new Sprite();
		baseSprite.setImage(inactiveimages[imageIndex++]);
		baseSprite.setPosition(m_levelData[i], m_levelData[i + 1]);
		i += 2;
		this.m_gameScene[5] = baseSprite;

		// Twice the cell count: blocks in the first half, exploders after m_coverGridOffset.
		this.m_blockSprites = new SlidingSprite[this.m_gridRowCount
				* this.m_gridColumnCount * 2];
		Log.logVerbose("Loading image " + imageIndex);
		// Copied for every cell; the frame offset selects a colour, special block, highlight or
		// explosion image.
		SlidingSprite blockTemplate = new SlidingSprite(inactiveimages[imageIndex], 1, 26, null);
		blockTemplate.setActive(false);
		blockTemplate.onTick();
		blockTemplate.onShow();

		int exploderIndex = 0;
		this.m_coverGridOffset = this.m_gridRowCount * this.m_gridColumnCount;
		Log.logVerbose("Block sprite -- frames " + blockTemplate.getMaxOffset()
				+ " size " + blockTemplate.getWidth() + "," + blockTemplate.getHeight());
		Log.logVerbose("Creating grid of exploder sprites");
		Log.logMemory();
		addProgress(50, 0);
		// Exploders are created first, so they are added to the group before the blocks.
		for (; exploderIndex < this.m_gridRowCount * this.m_gridColumnCount; ++exploderIndex) {
			Sprite exploder = blockTemplate.copy();
			// Converts the cell index to a position: column = index % 8 and row = index / 8, with
			// row 0 at y 158 and each row 16 pixels higher. For example, index 9 lands at x 16, y
			// 142.
			exploder.setPosition(this.m_gridLeftX + exploderIndex % this.m_gridColumnCount
					* this.m_blockBaseSize, this.m_bottomRowY - exploderIndex
					/ this.m_gridColumnCount * this.m_blockBaseSize);
			exploder.setActive(false);
			group.addChild(exploder);
			this.m_blockSprites[this.m_coverGridOffset + exploderIndex] = (SlidingSprite) exploder;
		}

		int blockIndex = 0;

		Log.logVerbose("Creating grid of block sprites");
		Log.logMemory();

		resumeAudio();

		for (; blockIndex < this.m_gridRowCount * this.m_gridColumnCount; ++blockIndex) {
			Sprite block = blockTemplate.copy();
			block.setPosition(this.m_gridLeftX + blockIndex % this.m_gridColumnCount
					* this.m_blockBaseSize, this.m_bottomRowY - blockIndex
					/ this.m_gridColumnCount * this.m_blockBaseSize);
			group.addChild(block);
			this.m_blockSprites[blockIndex] = (SlidingSprite) block;

		}

		// Move past the block image.
		imageIndex++;
		// Before the first game, the attract grid fills rows 1 to 10 with three colours.
		this.m_initialBlocks = this.m_gridRowCount;
		this.m_numberOfBlockColours = 3;

		this.spawnInitialRows();

		this.m_gameScene[15] = this.m_clickStartSprite;
		this.m_gameScene[16] = this.m_levelCompleteSprite;
		this.m_gameScene[17] = this.m_gameOverSprite;

		NumberSprite numberSprite = new NumberSprite(false, false);
		numberSprite.setImage(inactiveimages[imageIndex++]);
		numberSprite.setValue(this.m_score);
		numberSprite.setPosition(m_levelData[i++], m_levelData[i++]);
		numberSprite.setAlign(1);
		this.m_gameScene[28] = numberSprite;

		NumberSprite numberSprite_Progress = new NumberSprite(false, false);
		// The level and rows-left counters share the next image, because imageIndex is not
		// advanced here.
		numberSprite_Progress.setImage(inactiveimages[imageIndex]);
		numberSprite_Progress.setValue(this.m_level);
		numberSprite_Progress.setPosition(m_levelData[i++], m_levelData[i++]);
		numberSprite_Progress.setAlign(1);
		this.m_gameScene[6] = numberSprite_Progress;

		NumberSprite numberSprite_Required = new NumberSprite(false, false);
		numberSprite_Required.setImage(inactiveimages[imageIndex++]);
		numberSprite_Required.setValue(this.m_rowsLeft);
		numberSprite_Required.setPosition(m_levelData[i++], m_levelData[i++]);
		numberSprite_Required.setAlign(1);
		this.m_gameScene[7] = numberSprite_Required;

		addProgress(80, 0);
		Log.logVerbose("Creating pause button, bonus text and other text sprites");
		// Pause button with no image and two frames: 0 while playing, 1 while paused, as set by
		// togglePause.
		SlidingSprite pauseButton = new SlidingSprite(null, 1, 2, null);
		imageIndex++;
		pauseButton.setPosition(m_levelData[i], m_levelData[i + 1]);
		i += 2;
		pauseButton.setActive(false);
		pauseButton.setOffset(0);
		this.m_gameScene[9] = pauseButton;

		// Slot 8 shows the empty-row bonus during the reveal; slot 24 shows bonus messages during
		// play.
		this.m_gameScene[8] = new TextSprite(this.m_infoFont, Color.ORANGE,
				Color.BLACK, true);
		this.m_gameScene[8].setActive(false);

		this.m_gameScene[24] = new TextSprite(this.m_infoFont, Color.ORANGE,
				Color.BLACK, true);
		this.m_gameScene[24].setActive(false);

		this.m_paintHeaderFont = FontHolder.createFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// Slot 27 shows the pause text while paused.
		this.m_gameScene[27] = new TextSprite(this.m_paintHeaderFont,
				Color.YELLOW, Color.BLACK, true);

		((TextSprite) this.m_gameScene[27]).setText(this.extraNames[1]);

		this.m_gameScene[27].setPosition(m_levelData[i], m_levelData[i + 1]);
		i += 2;
		this.m_gameScene[27].setActive(false);

		// Promo sprites need enough images and layout entries; switchState(k_state_IDLE) works on
		// slots 30 to 33.
		if (inactiveimages.length >= 13 && m_levelData.length >= 41) {

			Log.logVerbose("Creating promo sprites");

			Sprite promoSprite = new Sprite();
			promoSprite.setImage(inactiveimages[imageIndex++]);
			promoSprite.setPosition(m_levelData[i], m_levelData[i + 1]);
			promoSprite.setActive(false);
			this.m_gameScene[30] = promoSprite;

			Sprite promoEndSprite = new Sprite();
			promoEndSprite.setImage(inactiveimages[imageIndex++]);
			// Both promo images share one position pair.
			promoEndSprite.setPosition(m_levelData[i], m_levelData[i + 1]);
			promoEndSprite.setActive(false);
			this.m_gameScene[31] = promoEndSprite;

			i += 2;

			Log.logVerbose("Creating promo sprites part 2");

			Sprite promoButton = new ThreeStateSprite(inactiveimages[imageIndex++],
					m_levelData[i], m_levelData[i + 1], m_levelData[i + 2],
					m_levelData[i + 3], m_levelData[i + 4]);
			((ThreeStateSprite) promoButton).select(false);
			this.m_gameScene[33] = promoButton;
			promoButton.setPosition(m_levelData[i + 5], m_levelData[i + 6]);

			i += 7;

			Log.logVerbose("Creating promo sprites part 3");

			Sprite promoCloseButton = new ThreeStateSprite(inactiveimages[imageIndex++],
					m_levelData[i], m_levelData[i + 1], m_levelData[i + 2],
					m_levelData[i + 3], m_levelData[i + 4]);
			((ThreeStateSprite) promoCloseButton).select(false);

			this.m_gameScene[32] = promoCloseButton;

			promoCloseButton.setPosition(m_levelData[i + 5], m_levelData[i + 6]);

			i += 7;

		}

		addProgress(85, 0);

		Log.logVerbose("Creating resume game button sprite");

		// Menu entries are text items rather than images; each reads only the last two values of
		// its seven-value group.
		Sprite resumeButton = new ChoiceItem("Resume Game", this.m_infoFont,
				Color.WHITE, Color.SHADOW, false, true);

		this.m_gameScene[35] = resumeButton;

		resumeButton.setPosition(m_levelData[i + 5], m_levelData[i + 6]);

		i += 7;

		resumeButton.onPause();
		resumeButton.setActive(false);
		Log.logVerbose("Creating start game button sprite");

		Sprite startButton = new ChoiceItem("Start Game", this.m_infoFont,
				Color.WHITE, Color.SHADOW, false, true);
		imageIndex++;

		startButton.setActive(false);

		this.m_gameScene[34] = startButton;

		startButton.setPosition(m_levelData[i + 5], m_levelData[i + 6]);

		i += 7;

		// Skip two layout groups and two image slots that get no sprite.
		imageIndex += 2;
		i += 14;

		Log.logVerbose("Creating help, high score and exit button sprites");
		Log.logMemory();

		Sprite helpButton = new ChoiceItem("Help", this.m_infoFont, Color.WHITE,
				Color.SHADOW, false, true);

		imageIndex++;

		this.m_gameScene[37] = helpButton;

		helpButton.setPosition(m_levelData[i + 5], m_levelData[i + 6]);

		helpButton.setActive(false);
		i += 7;

		Sprite highScoreButton = new ChoiceItem("High Scores", this.m_infoFont, Color.WHITE,
				Color.SHADOW, false, true);

		imageIndex++;

		highScoreButton.setActive(false);

		this.m_gameScene[38] = highScoreButton;

		highScoreButton.setPosition(m_levelData[i + 5], m_levelData[i + 6]);

		i += 7;

		// Built but not stored in a scene slot; its layout group is skipped.
		Sprite blankButton = new ChoiceItem("", this.m_infoFont, Color.WHITE, Color.SHADOW,
				false, true);

		imageIndex++;

		blankButton.setActive(false);

		i += 7;

		Sprite exitButton = new ChoiceItem("Exit", this.m_infoFont,
				Color.WHITE, Color.SHADOW, false, true);

		imageIndex++;

		exitButton.setActive(false);

		this.m_gameScene[39] = exitButton;

		exitButton.setPosition(m_levelData[i + 5], m_levelData[i + 6]);

		i += 7;

		Sprite helpScreen = new Sprite();
		helpScreen.setImage(null);
		imageIndex++;
		helpScreen.setPosition(m_levelData[i], m_levelData[i + 1]);
		i += 2;
		this.m_gameScene[40] = helpScreen;
		this.m_gameScene[40].setActive(false);

		// The table's final entry, when present, becomes m_lastLevelShown.
		if (m_levelData.length > i) {
			this.m_lastLevelShown = m_levelData[i++];
		} else {

			this.m_lastLevelShown = 0;
		}

		Log.logVerbose("Data check -- m_nLastLevel (should be -1)"
				+ this.m_lastLevelShown);
		Log.logMemory();
		// Cursor outline, one block square, moved by selectCell.
		FocusSprite focusSprite = new FocusSprite();
		this.m_gameScene[12] = focusSprite;
		focusSprite.setSize(this.m_blockBaseSize, this.m_blockBaseSize);
		focusSprite.setColor(Color.YELLOW);
		addProgress(90, 0);
		// Shows the menu over the attract grid before the base class finishes loading.
		this.switchState(k_state_IDLE);
		super.loadLevel(inactiveimages, preparedsounds);
	}

	/**
	 * Moves the selection and the cursor sprite to a cell. It uses the exploder's bounds because
	 * exploders stay at the fixed cell positions set in loadLevel, while block sprites are moved
	 * by placeBlock.
	 */
	private void selectCell(int row, int column) {
		this.m_selectedRow = row;
		this.m_selectedColumn = column;
		Rect bounds = this.getExploder(this.m_selectedRow, this.m_selectedColumn)
				.computeBounds(m_bounds);
		this.m_gameScene[12].setPosition(bounds.x, bounds.y);
	}

	/**
	 * Called when the grid is pushed up so the cursor stays on the same block; it stops at the top
	 * row.
	 */
	private void moveCursorUp() {
		Log.logVerbose("Moved up one row");

		if (this.m_selectedRow >= this.m_gridRowCount - 1) {
			return;
		}
		this.selectCell(this.m_selectedRow + 1, this.m_selectedColumn);
	}

	/**
	 * The cursor centre is passed to handleTouch as if it were a touch point, so keys and touches
	 * share one selection path.
	 */
	private int getCursorX() {
		return ((FocusSprite) this.m_gameScene[12]).getCenterX();
	}

	private int getCursorY() {
		return ((FocusSprite) this.m_gameScene[12]).getCenterY();
	}

	/**
	 * Saves progress before switching to IDLE, because isPlaying is false afterwards. Unpausing
	 * first brings hidden blocks back on screen.
	 */
	public void showMenu() {
		saveLevelProgress();
		unpause();
		this.redrawAll();

		this.switchState(k_state_IDLE);
	}

	/**
	 * States that count as an unfinished game for saving; GAME_OVER, PROMO, the idle menu and its
	 * screens do not count.
	 */
	private boolean isPlaying() {
		return this.m_state == k_state_PLAYING
				|| this.m_state == k_state_PAUSED
				|| this.m_state == k_state_SHOW_SCORE
				|| this.m_state == k_state_LEVEL_UP
				|| this.m_state == k_state_NEXT_LEVEL;
	}

	/**
	 * Hands the current level and score to HighScores and marks a game as resumable.
	 */
	private void saveLevelProgress() {
		if (isPlaying()) {
			s_hasSavedGame = true;
			HighScores.setSavedLevel(this.m_level);
			HighScores.setSavedScore(this.m_score);
		}
	}

	/**
	 * m_exiting stops a second exit, and keyPressed ignores keys once it is set.
	 */
	private void exitGame() {

		if (this.m_exiting)
			return;

		this.m_exiting = true;

		this.saveGame();

		this.exitApp();
	}

	/**
	 * Saves the current game while one is under way; otherwise it rewrites the previously saved
	 * level and score. Returns false when there is nothing to save.
	 */
	public boolean saveGame() {
		if (isPlaying()) {
			return HighScores.saveGame(this.m_score,
					this.m_level);
		}

		if (s_hasSavedGame) {
			return HighScores.saveGame(
					HighScores.getSavedScore(),
					HighScores.getSavedLevel());
		}

		return false;
	}

	public boolean clearSavedGame() {
		s_hasSavedGame = false;
		return HighScores.deleteSaveGame();
	}

	/**
	 * From the idle menu the M key exits; anywhere else it returns to the menu.
	 */
	public boolean shouldExit() {
		return this.m_state == k_state_IDLE;
	}

	/**
	 * Applies the sprite changes for the target state and only then stores it in m_state. Code
	 * inside each case, including calls such as pause(), therefore still sees the state being
	 * left.
	 */
	private void switchState(int state) {

		Log.logVerbose("SwitchState");
		switch (state) {
		case k_state_IDLE:

			this.m_clickStartSprite.setActive(true);
			this.m_levelCompleteSprite.setActive(false);
			((ThreeStateSprite) this.m_gameScene[33]).select(false);
			((ThreeStateSprite) this.m_gameScene[32]).select(false);

			this.m_gameScene[30].setActive(false);
			this.m_gameScene[31].setActive(false);

			this.m_gameScene[24].setActive(false);
			this.m_gameScene[8].setActive(false);

			this.selectItem(this.m_gameScene[34]);
			setPauseMode(false);

			setMenuMode(false);

			// Parks the cursor on row 2 of the middle column (column 4 of 8), hidden until play
			// starts.
			selectCell(2, this.m_gridColumnCount / 2);
			this.m_gameScene[12].setActive(false);

			// Resume is offered only for a saved game past level 1; when shown, it takes the
			// selection from Start Game.
			boolean resumeEnabled = s_hasSavedGame && HighScores.getSavedLevel() > 1;

			this.m_gameScene[35].setActive(resumeEnabled);

			if (resumeEnabled) {
				this.selectItem(this.m_gameScene[35]);
			}

			this.m_gameScene[37].setActive(true);
			this.m_gameScene[38].setActive(true);
			this.m_gameScene[39].setActive(true);
			this.m_gameScene[40].setActive(false);
			this.m_gameScene[42].setActive(false);
			this.m_gameScene[43].setActive(true);

			break;

		case k_state_PLAYING:
			this.m_clickStartSprite.setActive(false);
			this.m_gameScene[9].setActive(true);

			this.m_levelCompleteSprite.setActive(false);
			this.m_gameScene[34].setActive(false);

			this.m_gameScene[8].setActive(false);

			this.m_gameScene[35].setActive(false);
			this.m_gameScene[37].setActive(false);
			this.m_gameScene[38].setActive(false);
			this.m_gameScene[39].setActive(false);
			this.m_gameScene[43].setActive(false);

			setPauseMode(true);

			setMenuMode(true);

			this.m_gameScene[12].setActive(true);

			break;

		case k_state_GAME_OVER:
			// A qualifying score goes straight to name entry; the return stops this call from
			// overwriting the state set by the nested call.
			if (((HighScores) this.m_gameScene[42]).offerScore(this.m_score)) {
				this.switchState(k_screen_ENTER_HIGHSCORE);
				return;
			}
			this.m_gameOverSprite.setTint(0, 128, 128, 128);
			this.m_gameOverSprite.setActive(true);
			// tickFrame counts this down and returns to the menu after 100 ticks.
			this.m_gameOverTimer = 100;
			playSoundAt(k_SOUND_GAME_OVER);
			this.m_gameScene[9].setActive(false);
			break;

		case k_state_SHOW_SCORE:
			this.m_gameScene[24].setActive(false);
			this.m_gameScene[12].setActive(false);
			this.m_levelCompleteSprite.setActive(true);

			playSoundAt(k_SOUND_LEVEL_UP);

			// Turn off the pause key.
			this.m_gameScene[9].setActive(false);

			break;

		case k_state_LEVEL_UP:
			this.m_gameScene[8].setActive(false);
			// 15 ticks before tickFrame moves on.
			this.m_nextLevelTimer = 60 * 1 / 4;

			playSoundAt(k_SOUND_BLOCKS_CLEAR);

			break;

		case k_state_NEXT_LEVEL:
			this.m_gameScene[8].setActive(false);
			this.m_nextLevelTimer = 60 * 1 / 4;

			playSoundAt(k_SOUND_BLOCKS_CLEAR);

			break;

		case k_state_PROMO:
			((ThreeStateSprite) this.m_gameScene[33]).select(true);
			((ThreeStateSprite) this.m_gameScene[32]).select(true);
			this.m_gameScene[30].setActive(true);

			break;
		case k_screen_HELP:

			this.m_gameScene[35].setActive(false);
			this.m_gameScene[34].setActive(false);
			this.m_gameScene[37].setActive(false);
			this.m_gameScene[38].setActive(false);
			this.m_gameScene[39].setActive(false);

			this.m_clickStartSprite.setActive(false);

			this.m_gameScene[40].setActive(true);
			this.m_gameScene[43].setActive(false);

			// Because m_state still holds the old state, pause() acts on that state.
			pause();
			showHelp();

			break;
		case k_screen_HIGHSCORE:

			this.m_gameScene[35].setActive(false);
			this.m_gameScene[34].setActive(false);
			this.m_gameScene[37].setActive(false);
			this.m_gameScene[38].setActive(false);
			this.m_gameScene[39].setActive(false);
			this.m_gameScene[42].setActive(true);

			this.m_clickStartSprite.setActive(false);

			this.m_gameScene[43].setActive(false);

			setPauseMode(false);

			break;
		case k_screen_ENTER_HIGHSCORE:
			this.m_gameScene[35].setActive(false);
			this.m_gameScene[34].setActive(false);
			this.m_gameScene[37].setActive(false);
			this.m_gameScene[38].setActive(false);
			this.m_gameScene[39].setActive(false);
			this.m_gameScene[42].setActive(true);

			this.m_clickStartSprite.setActive(false);

			this.m_gameScene[43].setActive(false);
			setPauseMode(false);
			break;
		default:
			break;
		}

		this.m_state = state;
	}

	/**
	 * Handles a touch, or a key press turned into one, according to the current state. It and
	 * tickFrame are synchronized on this object, so a move never runs in the middle of a frame
	 * update. Returns true in every case.
	 */
	public synchronized boolean handleTouch(int xPos, int yPos) {

		switch (this.m_state) {
		// Help, exit and high scores are hit-tested first. Any other touch starts a game, resuming
		// only when the touch lands on Resume and a save can be found.
		case k_state_IDLE: {
			int startLevel = 0;
			int startScore = 0;

			if (this.m_gameScene[37].contains(xPos, yPos)) {
				this.switchState(k_screen_HELP);
				break;
			}
			if (this.m_gameScene[39].contains(xPos, yPos)) {
				this.exitGame();
				break;
			}
			if (this.m_gameScene[38].contains(xPos, yPos)) {
				this.switchState(k_screen_HIGHSCORE);
				break;
			}
			// One below the saved level, because advanceLevel adds one.
			if (this.m_gameScene[35].contains(xPos, yPos)
					&& (s_hasSavedGame || HighScores.tryLoadSaveGame())) {
				startLevel = HighScores.getSavedLevel() - 1;
				startScore = HighScores.getSavedScore();
			}

			// Starting a game either way discards the save.
			this.clearSavedGame();
			this.switchState(k_state_PLAYING);
			this.m_score = startScore;
			this.m_level = startLevel;
			// With one row left, advanceLevel's decrement reaches 0 and sets up level startLevel +
			// 1. A new game therefore gets level 1 with 25 rows and 4 starting rows.
			this.m_rowsLeft = 1;
			this.advanceLevel();
			((NumberSprite) this.m_gameScene[28]).setValue(this.m_score);
			((NumberSprite) this.m_gameScene[6]).setValue(this.m_level);
			((NumberSprite) this.m_gameScene[7]).setValue(this.m_rowsLeft);
			((SlidingSprite) this.m_gameScene[9]).setOffset(0);
			// Runs after advanceLevel so the new level's m_initialBlocks and colour count are
			// used.
			this.spawnInitialRows();
			this.onInteraction();
			break;
		}
		case k_state_PLAYING:

			// If it's not within the grid bounds.
			if (!(xPos >= this.m_gridLeftX && xPos <= this.m_gridRightX
					&& yPos >= this.m_gridTopY && yPos <= this.m_gridBottomOffset
					- this.m_blockBaseSize)) {
				// Outside the grid, only the pause button reacts.
				if (this.m_gameScene[9].contains(xPos, yPos)) {
					this.togglePause();
				}
				break;
			}

			// The bottom limit gridBottomOffset - blockSize excludes row 0. With the shipped
			// layout, y 157 gives row (173 - 157) / 16 = 1, y -1 gives row 10, and x 100 gives
			// column 6.
			int column = (xPos - this.m_gridLeftX) / this.m_blockBaseSize;
			int row = (this.m_gridBottomOffset - yPos) / this.m_blockBaseSize;
			boolean specialBlock = false;

			// Check it's referencing an actual block and not empty space.
			if (this.m_gridContent[column][row] != -1) {
				// A colour bomb (6 + colour * 2) marks every block of its colour, a bomb marks a
				// radius, and a plain block flood-fills its group. Touching an empty cell marks
				// nothing and ends as a bad match below.
				if (this.m_gridContent[column][row] >= k_space_COLOUR_BOMB
						&& this.m_gridContent[column][row] < k_space_BOMB) {
					this.markBlockType((this.m_gridContent[column][row] - k_space_COLOUR_BOMB) / 2);

					specialBlock = true;
				} else if (this.m_gridContent[column][row] == k_space_BOMB) {
					this.markNearbyBlocks(column, row);

					specialBlock = true;
				} else {
					this.floodMarkBlock(column, row,
							this.m_gridContent[column][row]);
				}

			}

			// Get the total blocks marked.
			int totalMarked = this.countMarkedBlocks();

			// Plain groups need at least three blocks; special blocks clear whatever the count.
			if (!specialBlock && totalMarked < 3) {
				playSoundAt(k_SOUND_BAD_MATCH);
				this.clearMarks();
				break;
			}

			this.removeMarkedBlocks();

			this.m_levelInProgress = true;

			// Only plain groups can earn the large-group multiplier.
			if (specialBlock) {
				playSoundAt(k_SOUND_BOMB);
				this.addBonusScore(totalMarked, false);
			} else {
				playSoundAt(k_SOUND_GOOD_MATCH);
				this.addBonusScore(totalMarked, true);
			}

			// Resets the cascade before dropBlocks starts a new one; m_collapseCount restarts so
			// the sideways collapse scans the full width again.
			this.m_fallQueued = false;
			this.m_slideQueued = false;
			this.m_collapseCount = 0;

			// Emptying rows 1 and up pays 10000 per level, for example 30000 on level 3.
			if (this.isGridEmpty()) {
				playSoundAt(k_SOUND_BONUS_ALL_GONE);
				this.m_pauseTimer = 50;
				int bonus = 10000 * this.m_level;
				this.m_score += bonus;

				((NumberSprite) this.m_gameScene[28])
						.setValue(this.m_score);

				((TextSprite) this.m_gameScene[24]).setText(this.extraNames[0]
						+ this.formatScore(bonus));

				int textWidth = this.m_fontMetrics
						.stringWidth(((TextSprite) this.m_gameScene[24])
								.getText());

				// Centred over the grid: (0 + 8 * 16 - width) / 2, so a 60-pixel message starts at
				// x 34.
				this.m_gameScene[24]
						.setPosition(
								(this.m_gridLeftX
										+ this.m_gridColumnCount * this.m_blockBaseSize - textWidth) / 2,
								20);

				this.m_bonusTextTimer = 20;
				this.m_gameScene[24].setActive(true);
			}

			// Starts the fall; tickFrame continues falls and slides as the sprites settle.
			this.dropBlocks();

			break;
		case k_state_PAUSED:
			this.onInteraction();

			if (this.m_gameScene[9].contains(xPos, yPos)) {
				this.togglePause();
			}

			break;
		// Both promo buttons return to the menu; the close button also clears m_promoActive.
		case k_state_PROMO:

			if (this.m_gameScene[33].contains(xPos, yPos)) {
				this.switchState(k_state_IDLE);
				break;
			}
			if (this.m_gameScene[32].contains(xPos, yPos)) {
				this.m_promoActive = false;
				this.switchState(k_state_IDLE);
			}

			break;
		// Any touch leaves help or high scores.
		case k_screen_HELP:
		case k_screen_HIGHSCORE:
			this.switchState(k_state_IDLE);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Toggles only from PLAYING or PAUSED; other states are left alone.
	 */
	public void togglePauseIfPlaying() {
		if (!(this.m_state == k_state_PLAYING || this.m_state == k_state_PAUSED)) {
			return;
		}

		this.togglePause();
	}

	public void pause() {
		if (m_state == k_state_PAUSED)
			return;

		togglePauseIfPlaying();
	}

	public void unpause() {
		if (this.m_state != k_state_PAUSED) {
			return;
		}

		togglePauseIfPlaying();
	}

	public boolean isGamePaused() {
		return this.m_state == k_state_PAUSED;
	}

	/**
	 * Switches between PLAYING and PAUSED and sets the pause button frame. While paused it hides
	 * the board: the pause text appears, and every occupied block sprite and the cursor are
	 * hidden. They are shown again on resume.
	 */
	private void togglePause() {

		boolean resumed = false;

		if (this.m_state == k_state_PLAYING) {
			this.switchState(k_state_PAUSED);
			((SlidingSprite) this.m_gameScene[9]).setOffset(1);

		} else if (this.m_state == k_state_PAUSED) {
			Log.resetLimit();
			Log.logElapsed("Pause Start");

			resumeAudio();

			this.switchState(k_state_PLAYING);
			((SlidingSprite) this.m_gameScene[9]).setOffset(0);
			resumed = true;

		}

		// resumed stays false when pausing, so the text shows and the loop below hides the blocks.
		this.m_gameScene[27].setActive(!resumed);

		// Only occupied cells are touched, so empty cells stay hidden either way.
		for (int row = 0; row < this.m_gridRowCount; row++) {
			for (int col = 0; col < this.m_gridColumnCount; col++) {
				if (this.m_gridContent[col][row] != -1) {
					this.getBlock(row, col).setActive(resumed);
				}
			}
		}

		this.m_gameScene[12].setActive(resumed);
		this.redrawAll();
		if (resumed) {
			Log.logDelta("Pause End");
		}
	}

	/**
	 * Maps a game action to menu navigation, cursor movement or leaving a screen. Returns true
	 * when the key is used up, and false to let keyPressed try its own handling.
	 */
	private boolean handleAction(int newKey) {

		switch (this.m_state) {

		case k_state_IDLE:
			switch (newKey) {
			case Canvas.UP:
			case Canvas.DOWN: {
				// Menu order: resume, start, help, high scores, exit.
				int[] menuItems = { 35, 34, 37, 38, 39 };

				int selected = -1;

				// Finds the selected item, or leaves -1 when none is selected.
				for (int item = 0; item < menuItems.length; ++item) {
					if (this.isSelectedItem(this.m_gameScene[menuItems[item]])) {
						selected = item;
					}
				}

				if (newKey == Canvas.UP) {
					--selected;
				} else {
					++selected;
				}

				// the resume item can only be reached when a saved game exists
				int first = (s_hasSavedGame && HighScores.getSavedLevel() > 1) ? 0 : 1;

				// Wraps both ways. With no save, UP from Start Game (index 1) goes to Exit (4),
				// and DOWN from Exit goes back to Start Game.
				if (selected < first) {
					selected = menuItems.length - 1;
				}
				if (selected >= menuItems.length) {
					selected = first;
				}

				this.selectItem(this.m_gameScene[menuItems[selected]]);
				return true;
			}
			// FIRE and action 112 act as a touch at the point given by getCenterX and getCenterY.
			// In the menu that starts a game unless the point is on help, high scores or exit.
			case Canvas.FIRE:
			case 112:
				this.handleTouch(this.getCenterX(), this.getCenterY());
				return true;
			default:
				return false;
			}
		case k_state_PLAYING:
			// While paused or outside play the cursor is hidden, so movement keys fall through.
			if (!this.m_gameScene[12].isVisible()) {
				return false;
			}

			switch (newKey) {

			case Canvas.UP:
				if (this.m_selectedRow < this.m_gridRowCount - 1) {
					this.selectCell(this.m_selectedRow + 1, this.m_selectedColumn);
				}
				return true;
			case Canvas.LEFT:
				if (this.m_selectedColumn > 0) {
					this.selectCell(this.m_selectedRow, this.m_selectedColumn - 1);
				}
				return true;
			case Canvas.RIGHT:
				if (this.m_selectedColumn < this.m_gridColumnCount - 1) {
					this.selectCell(this.m_selectedRow, this.m_selectedColumn + 1);
				}
				return true;
			case Canvas.DOWN:
				// DOWN stops at row 1; row 0 is the new-block row and cannot be selected.
				if (this.m_selectedRow > 1) {
					this.selectCell(this.m_selectedRow - 1, this.m_selectedColumn);
				}
				return true;
			case Canvas.FIRE:
				// Returns false even though the key was used, so keyPressed still runs its PLAYING
				// checks.
				this.handleTouch(this.getCursorX(), this.getCursorY());
				return false;

			default:
				return false;
			}

		case k_screen_HELP:
		case k_screen_HIGHSCORE:
			switch (newKey) {
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.DOWN:
			case Canvas.FIRE:
				// Any point will do, since handleTouch leaves these screens on any touch.
				this.handleTouch(10, 10);
				return true;
			default:
				return false;
			}
		case k_screen_ENTER_HIGHSCORE:
			// When name entry finishes, the high-score table is shown.
			if (((HighScores) this.m_gameScene[42]).handleKey(newKey)) {
				this.switchState(k_screen_HIGHSCORE);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Key releases are consumed without action.
	 */
	public boolean keyReleased(int key) {
		return true;
	}

	/**
	 * Tracks the key sequence first, then handles the M (menu or exit) and S (sound) keys, then
	 * handleAction, and finally the in-play keys that handleAction leaves unhandled.
	 */
	public boolean keyPressed(int key) {

		// Keys are ignored until the base class has started and once exiting has begun.
		if (!this.started)
			return false;

		if (this.m_exiting) {
			return false;
		}

		// 9, #, # arms the cheat used by key 0 while playing
		if (key != Canvas.KEY_NUM9 && key != Canvas.KEY_POUND) {
			// Any key other than 9 or # restarts the sequence unless it is complete; once complete
			// (-1), only a further 9 or # clears it.
			if (this.m_cheatSequence != -1) {
				this.m_cheatSequence = 0;
			}
		} else {
			if (key == Canvas.KEY_NUM9) {
				// A 9 counts only as the first key; at any other point it restarts the sequence.
				if (this.m_cheatSequence == 0) {
					this.m_cheatSequence++;
				} else {
					this.m_cheatSequence = 0;
				}
			}
			if (key == Canvas.KEY_POUND) {
				// # advances from 1 to 2, then completes the sequence with a sound; out of order
				// it restarts.
				if (this.m_cheatSequence == 1) {
					this.m_cheatSequence++;
				} else if (this.m_cheatSequence == 2) {
					this.m_cheatSequence = -1;
					playSoundAt(k_SOUND_FINAL_WARNING);
				} else {
					this.m_cheatSequence = 0;
				}
			}
		}

		// Everything below works on the mapped action, not the raw key.
		int gameAction = KeyMapper.toGameAction(this, key);

		switch (gameAction) {

		case 77: // M
		case 109: // m

			// From the menu M exits; anywhere else it saves progress and returns to the menu.
			if (this.shouldExit()) {

				this.exitGame();

			} else {

				this.showMenu();

			}

			return true;

		case 83: // S
		case 115: // s
			// TOGGLE SOUND
			setSoundOn(!soundOn);
			return true;

		default: {
			boolean handled = this.handleAction(gameAction);

			if (handled) {
				return handled;
			}

			switch (this.m_state) {

			case k_state_PLAYING:
				switch (gameAction) {

				// With the sequence complete, 0 cuts the rows left to 2, so the level ends after
				// two more pushed rows.
				case Canvas.KEY_NUM0:
					if (this.m_cheatSequence == -1) {
						if (this.m_rowsLeft > 2) {
							this.m_rowsLeft = 2;
							((NumberSprite) this.m_gameScene[7])
									.setValue(this.m_rowsLeft);
						}

						this.redrawAll();
					}
					return false;
				case 80:
				case 112:
					this.togglePause();
					return true;
				default:
					return false;
				}
			// While paused only P toggles, but every key is reported as handled.
			case k_state_PAUSED:
				if (gameAction == 112 || gameAction == 80) {
					this.togglePause();
				}

				return true;
			default:
				break;
			}

			return false;
		}
		}
	}

	/**
	 * Block sprite for a cell at index row * columns + column; for example, row 2, column 3 gives
	 * 19 on an 8-column grid.
	 */
	private SlidingSprite getBlock(int row, int column) {
		return this.m_blockSprites[row * this.m_gridColumnCount + column];
	}

	/**
	 * The matching exploder, m_coverGridOffset entries later (19 + 88 = 107).
	 */
	private SlidingSprite getExploder(int row, int column) {
		return this.m_blockSprites[row * this.m_gridColumnCount + column
				+ this.m_coverGridOffset];
	}

	/**
	 * Scores a cleared group on a rising scale: 1 point per block, plus 2 more for each block past
	 * 3, 4 past 6, 6 past 9, 10 past 14, 15 past 19, 30 past 29 and 50 past 49. For 10 blocks that
	 * is 10 + 14 + 16 + 6 = 46. Large plain groups then get a multiplier and an on-screen message.
	 */
	private void addBonusScore(int count, boolean multiplyBonus) {
		int pointsAwarded = 0;

		pointsAwarded += count;
		if (count > 3) {
			pointsAwarded += (count - 3) * 2;
		}
		if (count > 6) {
			pointsAwarded += (count - 6) * 4;
		}
		if (count > 9) {
			pointsAwarded += (count - 9) * 6;
		}
		if (count > 14) {
			pointsAwarded += (count - 14) * 10;
		}
		if (count > 19) {
			pointsAwarded += (count - 19) * 15;
		}
		if (count > 29) {
			pointsAwarded += (count - 29) * 30;
		}
		if (count > 49) {
			pointsAwarded += (count - 49) * 50;
		}

		// Large means over 10 blocks with three colours, or over 8 with four. The multiplier is
		// level + 2, and four colours multiply by 10 again. For example, 12 blocks on level 2 with
		// three colours score 72 × 4 = 288.
		if (multiplyBonus && (this.m_numberOfBlockColours == 3 && count > 10
				|| this.m_numberOfBlockColours == 4 && count > 8)) {
			pointsAwarded *= this.m_level
					+ k_COMBO_MULTIPLIER_BASE - 2;

			if (this.m_numberOfBlockColours == 4) {
				pointsAwarded *= 10;
			}

			((TextSprite) this.m_gameScene[24]).setText(this.extraNames[0]
					+ formatScore(pointsAwarded) + "!!");

			int textWidth = this.m_fontMetrics.stringWidth(((TextSprite) this.m_gameScene[24]).getText());
			this.m_gameScene[24].setPosition((this.m_gridLeftX + this.m_gridColumnCount
					* this.m_blockBaseSize - textWidth) / 2, 20);

			this.m_bonusTextTimer = 20;
			this.m_gameScene[24].setActive(true);

			playSoundAt(k_SOUND_BONUS_BIG_FX);
		}

		// The score sprite is updated on every call.
		this.m_score += pointsAwarded;
		((NumberSprite) this.m_gameScene[28]).setValue(this.m_score);
	}

	/**
	 * Sends a sprite to a cell's screen position: x = left + column * 16 and y = 158 - row * 16
	 * with the shipped layout. The animate flag is passed to slideTo; dropBlocks passes true to
	 * let blocks slide into place.
	 */
	private void placeBlock(SlidingSprite block, int row, int column,
			boolean animate) {

		int x = this.m_gridLeftX + column * this.m_blockBaseSize;
		int y = this.m_bottomRowY - row * this.m_blockBaseSize;

		block.slideTo(x, y, animate);
	}

	/**
	 * Refills the grid for a new level. Row 0 and every row from m_initialBlocks upward are
	 * emptied, the rows between get random plain colours, marks are cleared, and every sprite is
	 * snapped to its cell. It also restarts the row-0 feed and drops any colour-cycling block.
	 */
	private void spawnInitialRows() {

		this.m_gridUpdateColumnOffset = 0;

		this.m_cyclingBlockRow = -1;
		this.m_cyclingBlockColumn = -1;

		for (int row = 0; row < this.m_gridRowCount; ++row) {
			for (int col = 0; col < this.m_gridColumnCount; ++col) {
				SlidingSprite block = this.getBlock(row, col);
				this.m_markedBlocks[col][row] = false;

				// With m_initialBlocks at 5, rows 1 to 4 are filled.
				if (row >= this.m_initialBlocks || row == 0) {
					this.m_gridContent[col][row] = -1;
					block.setActive(false);

				} else {
					int blockType = Math.abs(this.m_randomGenerator
							.nextInt())
							% this.m_numberOfBlockColours;
					this.m_gridContent[col][row] = blockType;
					block.setOffset(blockType);
					block.setActive(true);
				}

				this.placeBlock(block, row, col, false);
			}
		}
	}

	/**
	 * Called once per pushed row, and once to start a game. It counts down m_rowsLeft; at zero it
	 * moves to the next level, loads that level's row count, rise speed, colour count and starting
	 * rows, and returns true. Otherwise it may speed up the rise and returns false.
	 */
	private boolean advanceLevel() {
		--this.m_rowsLeft;

		if (this.m_rowsLeft == 0) {

			++this.m_level;
			// a resumed game skips the levels before it: three colours below level 4
			this.m_numberOfBlockColours = this.m_level < 4 ? 3 : 4;

			// Levels 7 and above keep the previous m_initialBlocks, and the clamp below caps it.
			switch (this.m_level) {
			case 1:
				this.m_rowsLeft = 25;
				this.m_blockRiseUnitTime = 15;
				this.m_numberOfBlockColours = 3;
				this.m_initialBlocks = 5;
				break;
			case 2:
				this.m_rowsLeft = 30;
				this.m_blockRiseUnitTime = 12;

				this.m_initialBlocks = 6;
				break;
			case 3:
				this.m_rowsLeft = 30;
				this.m_blockRiseUnitTime = 9;

				this.m_initialBlocks = 7;
				break;
			case 4:
				this.m_rowsLeft = 30;
				this.m_blockRiseUnitTime = 12;
				this.m_numberOfBlockColours = 4;

				this.m_initialBlocks = 6;
				break;
			case 5:
				this.m_blockRiseUnitTime = 9;
				this.m_rowsLeft = 35;

				this.m_initialBlocks = 7;
				break;
			case 6:
				this.m_blockRiseUnitTime = 9;
				this.m_rowsLeft = 50;

				this.m_initialBlocks = 8;
				break;
			case 7:
				this.m_rowsLeft = 50;
				this.m_blockRiseUnitTime = 7;
				break;
			case 8:
				this.m_rowsLeft = 75;
				this.m_blockRiseUnitTime = 7;
				break;
			case 9:
				this.m_rowsLeft = 100;
				this.m_blockRiseUnitTime = 6;
				break;
			case 10:
				this.m_rowsLeft = 100;
				this.m_blockRiseUnitTime = 4;
				break;
			default:
				// Past level 10 the rise takes 3 ticks per step and each level needs 50 more rows;
				// level 12 needs 200.
				this.m_blockRiseUnitTime = 3;
				this.m_rowsLeft = 100 + 50
						* (this.m_level - 10);
				break;
			}

			// Keeps at least three empty rows. With 11 rows the cap is 8, so level 6 fills rows 1
			// to 7.
			if (this.m_initialBlocks >= this.m_gridRowCount - 3) {
				this.m_initialBlocks = this.m_gridRowCount - 3;
			}

			// The speed-up count starts from the full row total. The rows-left display shows 0
			// until play resumes and the caller shows the new count.
			this.m_rowsLeftAtSpeedUp = this.m_rowsLeft;
			this.m_riseCountdown = this.m_blockRiseUnitTime;

			((NumberSprite) this.m_gameScene[7]).setValue(0);
			return true;
		}

		// speed up every 20 rows, and once more near the end of the level
		if (this.m_rowsLeftAtSpeedUp - this.m_rowsLeft > 20
				&& this.m_blockRiseUnitTime > 1) {
			// For example, level 1 starts with 25 rows at 15 ticks. When 4 rows remain, 25 - 4 =
			// 21 > 20, so the rise drops to 14 ticks.
			this.m_rowsLeftAtSpeedUp = this.m_rowsLeft;
			--this.m_blockRiseUnitTime;
		} else if (this.m_rowsLeft < 4 && this.m_rowsLeftAtSpeedUp > 0
				&& this.m_blockRiseUnitTime > 1) {
			// Continuing the example, at 3 rows left this branch plays the warning and drops the
			// rise to 13. Zeroing m_rowsLeftAtSpeedUp keeps it from firing again this level.
			playSoundAt(k_SOUND_FINAL_WARNING);
			this.m_rowsLeftAtSpeedUp = 0;
			--this.m_blockRiseUnitTime;
		}

		if (this.m_blockRiseUnitTime < 1) {
			this.m_blockRiseUnitTime = 1;
		}

		((NumberSprite) this.m_gameScene[7])
				.setValue(this.m_rowsLeft);
		return false;
	}

	/**
	 * Marks, from row 1 up, every block of that colour, every bomb and every colour bomb of the
	 * same colour; row 0 is left alone.
	 */
	private void markBlockType(int type) {
		for (int row = 1; row < this.m_gridRowCount; ++row) {
			for (int col = 0; col < this.m_gridColumnCount; ++col) {
				if (this.m_gridContent[col][row] == type
						|| this.m_gridContent[col][row] == k_space_BOMB
						|| this.m_gridContent[col][row] == k_space_COLOUR_BOMB
								+ type * 2) {
					this.m_markedBlocks[col][row] = true;
				}
			}
		}
	}

	/**
	 * Recursive four-way flood fill from a plain block. A neighbour joins when it is unmarked and
	 * has the same colour, is a bomb, or is a colour bomb of that colour. Bombs reached this way
	 * spread the fill with the original colour. The fill never enters row 0, so recursion depth is
	 * bounded by the 80 cells of rows 1 to 10.
	 */
	private void floodMarkBlock(int col, int row, int type) {

		// First mark this block
		this.m_markedBlocks[col][row] = true;

		// row > 1 keeps the fill out of row 0.
		if (row > 1 && (this.m_gridContent[col][row - 1] == type
				|| this.m_gridContent[col][row - 1] == k_space_BOMB
				|| this.m_gridContent[col][row - 1] == k_space_COLOUR_BOMB
						+ type * 2)
				&& !this.m_markedBlocks[col][row - 1]) {
			this.floodMarkBlock(col, row - 1, type);
		}
		if (row < this.m_gridRowCount - 1
				&& (this.m_gridContent[col][row + 1] == type
						|| this.m_gridContent[col][row + 1] == k_space_BOMB
						|| this.m_gridContent[col][row + 1] == k_space_COLOUR_BOMB
								+ type * 2)
				&& !this.m_markedBlocks[col][row + 1]) {
			this.floodMarkBlock(col, row + 1, type);
		}
		if (col > 0
				&& (this.m_gridContent[col - 1][row] == type
						|| this.m_gridContent[col - 1][row] == k_space_BOMB
						|| this.m_gridContent[col - 1][row] == k_space_COLOUR_BOMB
								+ type * 2)
				&& !this.m_markedBlocks[col - 1][row]) {
			this.floodMarkBlock(col - 1, row, type);
		}

		if (col < this.m_gridColumnCount - 1
				&& (this.m_gridContent[col + 1][row] == type
						|| this.m_gridContent[col + 1][row] == k_space_BOMB
						|| this.m_gridContent[col + 1][row] == k_space_COLOUR_BOMB
								+ type * 2)
				&& !this.m_markedBlocks[col + 1][row]) {
			this.floodMarkBlock(col + 1, row, type);
		}
	}

	/**
	 * Marks occupied cells in rows 1 and up whose squared distance from the bomb is under 20,
	 * including the bomb itself. A cell 4 columns and 1 row away (17) is inside; one 4 columns and
	 * 2 rows away (20) is not.
	 */
	private void markNearbyBlocks(int pivotColumn, int pivotRow) {

		for (int row = 1; row < this.m_gridRowCount; ++row) {
			for (int col = 0; col < this.m_gridColumnCount; ++col) {

				if (this.m_gridContent[col][row] != -1
						&& (Math.abs(pivotColumn - col) * Math.abs(pivotColumn
								- col) + Math.abs(pivotRow - row)
								* Math.abs(pivotRow - row)) < 20) {
					this.m_markedBlocks[col][row] = true;
				}
			}
		}
	}

	/**
	 * Counts marks over the whole grid, including row 0.
	 */
	private int countMarkedBlocks() {
		int count = 0;

		for (int row = 0; row < this.m_gridRowCount; ++row) {
			for (int col = 0; col < this.m_gridColumnCount; ++col) {
				if (!this.m_markedBlocks[col][row]) {
					continue;
				}
				++count;
			}
		}

		return count;
	}

	/**
	 * True when rows 1 and up hold no block; blocks waiting in row 0 do not count.
	 */
	private boolean isGridEmpty() {

		for (int row = 1; row < this.m_gridRowCount; ++row) {
			for (int col = 0; col < this.m_gridColumnCount; ++col) {

				if (this.m_gridContent[col][row] != -1) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Empties each marked cell, hides its block, starts its exploder at the first explosion frame
	 * and clears the mark, so no marks remain afterwards. A colour-cycling block that is removed
	 * stops cycling.
	 */
	private void removeMarkedBlocks() {

		for (int row = 0; row < this.m_gridRowCount; ++row) {
			for (int col = 0; col < this.m_gridColumnCount; ++col) {
				if (!this.m_markedBlocks[col][row]) {
					continue;
				}

				this.getExploder(row, col).setOffset(k_SPRITE_EXPLODE_START);
				this.getExploder(row, col).setActive(true);
				if (this.m_cyclingBlockColumn == col && this.m_cyclingBlockRow == row) {
					this.m_cyclingBlockRow = -1;
					this.m_cyclingBlockColumn = -1;
				}

				this.m_gridContent[col][row] = -1;
				this.getBlock(row, col).setActive(false);
				this.m_markedBlocks[col][row] = false;
			}
		}

	}

	/**
	 * One fall step. Each column is scanned upward from row 1, and any block with an empty cell
	 * below moves down one row. Because the scan continues upward, the cells above follow, so a
	 * stack over a single gap drops as a whole. Larger gaps take further steps, which tickFrame
	 * runs once the sprites settle. Returns true while something fell.
	 */
	private boolean dropBlocks() {
		for (int col = 0; col < this.m_gridColumnCount; ++col) {
			for (int row = 1; row < this.m_gridRowCount - 1; ++row) {

				if (this.m_gridContent[col][row + 1] != -1
						&& this.m_gridContent[col][row] == -1) {

					// Index 8 * row + column; the sprite one row higher is 8 entries further on.
					int firstBlockIndex = (row * this.m_gridColumnCount) + col;
					int secondBlockIndex = firstBlockIndex
							+ this.m_gridColumnCount;

					SlidingSprite first = this.m_blockSprites[firstBlockIndex];

					// The lower sprite takes over the upper block's frame
					first.setOffset(this.m_blockSprites[secondBlockIndex].getOffset());

					// Snaps the lower sprite to the upper cell so the slide below starts from
					// where the block was.
					this.placeBlock(first, row + 1, col, false);

					// Move the colour-cycling block to its new row.
					if (this.m_cyclingBlockColumn == col
							&& this.m_cyclingBlockRow == row + 1) {
						this.m_cyclingBlockRow--;
					}

					this.m_gridContent[col][row] = this.m_gridContent[col][row + 1];
					this.m_gridContent[col][row + 1] = -1;

					this.m_blockSprites[secondBlockIndex].setActive(false);

					// Let the block slide down into place.
					this.placeBlock(first, row, col, true);
					first.setActive(true);

					// m_fallQueued must be false on entry; callers reset it first.
					this.m_fallQueued = true;
				}
			}
		}

		// Horizontal collapse only happens when there is no
		// vertical to perform.
		if (!this.m_fallQueued) {
			this.shiftBlocksSideways();
		}

		return this.m_fallQueued;
	}

	/**
	 * One sideways step, done separately for the right and left halves. Each half scans outward
	 * from the centre, and from the first column empty in rows 1 and up, every column further out
	 * moves one column inward. Each call that finds such a column sets m_slideQueued and adds one
	 * to m_collapseCount, trimming one outer column from each scan. With 8 columns both scans are
	 * empty once the count reaches 3, so a cascade ends after at most three slides.
	 */
	private boolean shiftBlocksSideways() {

		for (int side = 0; side < 2; ++side) {

			int col;
			int step;

			if (side == 0) {

				// Consider the right side.
				col = this.m_gridColumnCount / 2;
				step = 1;

			} else {

				// And then the left side.
				col = this.m_gridColumnCount / 2 - 1;
				step = -1;
			}

			boolean columnIsEmpty = false;

			// The right scan covers columns 4 up to 6 minus m_collapseCount, pulling from col + 1.
			// The left scan covers 3 down to 1 plus m_collapseCount, pulling from col - 1. Neither
			// reads past column 0 or 7.
			for (; side == 0 ? col < this.m_gridColumnCount - this.m_collapseCount
					- 1 : col > this.m_collapseCount; col += step) {

				if (!columnIsEmpty) {

					boolean empty = true;

					// Look for blocks in that column, ignoring the new-block row
					for (int row = 1; row < this.m_gridRowCount; ++row) {
						if (this.m_gridContent[col][row] != -1) {
							empty = false;
							break;

						}
					}

					if (empty) {

						columnIsEmpty = true;
					}

				}

				// Once a gap is found, every remaining column in this direction is pulled in,
				// whether empty or not.
				if (columnIsEmpty) {

					for (int row = 1; row < this.m_gridRowCount; ++row) {
						if (this.m_gridContent[col + step][row] != -1
								&& this.m_gridContent[col][row] == -1) {

							int targetIndex = (row * this.m_gridColumnCount) + col;
							int sourceIndex = targetIndex + step;
							SlidingSprite target = this.m_blockSprites[targetIndex];
							target.setOffset(this.m_blockSprites[sourceIndex].getOffset());
							// Same snap-then-slide as dropBlocks, sideways.
							this.placeBlock(target, row, col + step, false);

							// Move the colour-cycling block to its new column.
							if (this.m_cyclingBlockColumn == col + step
									&& this.m_cyclingBlockRow == row) {
								this.m_cyclingBlockColumn -= step;
							}

							this.m_gridContent[col][row] = this.m_gridContent[col
									+ step][row];
							this.m_gridContent[col + step][row] = -1;

							this.m_blockSprites[sourceIndex].setActive(false);
							this.placeBlock(target, row, col, true);
							target.setActive(true);
						}
					}
				}
			}

			if (columnIsEmpty) {
				this.m_slideQueued = true;
			}

		}

		if (this.m_slideQueued) {
			this.m_collapseCount++;
		}

		return this.m_slideQueued;

	}

	/**
	 * Drops all marks after a rejected touch.
	 */
	private void clearMarks() {
		for (int row = 0; row < this.m_gridRowCount; ++row) {

			for (int col = 0; col < this.m_gridColumnCount; ++col) {
				this.m_markedBlocks[col][row] = false;
			}
		}
	}

	/**
	 * Used at level end. With mark set, every visible occupied block is marked; with hide set,
	 * visible sprites over empty cells, such as the reveal highlights, are hidden.
	 * removeMarkedBlocks then explodes everything marked and empties those cells.
	 */
	private void refreshBlocks(boolean hide, boolean mark) {
		for (int col = 0; col < this.m_gridColumnCount; ++col) {
			for (int row = 0; row < this.m_gridRowCount; ++row) {

				if (this.getBlock(row, col).isVisible()) {
					if (this.m_gridContent[col][row] != -1 && mark) {
						this.m_markedBlocks[col][row] = true;
					}

					if (this.m_gridContent[col][row] == -1 && hide) {
						this.getBlock(row, col).setActive(false);
					}
				}
			}
		}

		this.removeMarkedBlocks();
	}

	/**
	 * Per-frame update, synchronized with handleTouch. Timers run first in every state. While
	 * PLAYING it runs the grid animation, cascade, row feed and push; the other cases run the
	 * game-over countdown, the level-end reveal and the delays before the next level. The base
	 * class tick runs last.
	 */
	public synchronized void tickFrame() {

		// Every 25 ticks the audio is resumed, or onUpdate is called while paused.
		this.m_audioTimer--;

		if (this.m_audioTimer == 0) {

			this.m_audioTimer = 25;

			if (this.m_state != k_state_PAUSED)
				this.resumeAudio();
			else
				this.onUpdate();

		}

		// Explosions advance one frame every 3 ticks.
		this.m_explosionTimer--;

		if (this.m_explosionTimer == 0) {
			this.advanceBlockFrames();

			this.m_explosionTimer = 3;
		}

		// Bonus messages stay up for 20 ticks.
		if (this.m_bonusTextTimer > 0) {
			this.m_bonusTextTimer--;
			if (this.m_bonusTextTimer == 0) {
				this.m_gameScene[24].setActive(false);
			}
		}

		if (this.m_pauseTimer > 0) {
			this.m_pauseTimer--;
		}

		if (this.m_state == k_state_LEVEL_UP
				|| this.m_state == k_state_SHOW_SCORE) {
			// Highlight frames 18 to 21 step up one per tick and stop at 22; row 0 is skipped.
			for (int row = this.m_gridRowCount - 1; row > 0; row--) {
				for (int column = 0; column < this.m_gridColumnCount; column++) {
					int blockValue = this.getBlock(row, column).getOffset();

					if (blockValue >= k_SPRITE_WATER_HIGHLIGHT
							&& blockValue < k_SPRITE_WATER_HIGHLIGHT_END) {
						this.getBlock(row, column).setOffset(blockValue + 1);
					}
				}
			}
		}

		// Special blocks alternate between their two frames.
		if (this.m_state == k_state_PLAYING) {
			for (int row = this.m_gridRowCount - 1; row >= 0; row--) {
				for (int column = 0; column < this.m_gridColumnCount; column++) {
					int blockValue = this.getBlock(row, column).getOffset();

					// Swaps an even frame with the following odd one: a colour bomb of colour 1
					// shows 8 and 9, and a bomb shows 16 and 17. The grid keeps the even value,
					// which is the one matched.
					if (blockValue >= k_space_COLOUR_BOMB) {

						if (blockValue % 2 == 0) {
							this.getBlock(row, column).setOffset(blockValue + 1);
						} else {
							this.getBlock(row, column).setOffset(blockValue - 1);
						}
					}
				}
			}
		}

		switch (this.m_state) {

		case k_state_PLAYING:

			// The colour-cycling block keeps changing colour.
			if (this.m_cyclingBlockRow != -1) {

				// Every 10 ticks the block steps to the next colour and wraps after the last; with
				// three colours, 2 becomes 0.
				this.m_colourCycleTimer--;
				if (this.m_colourCycleTimer == 0) {
					this.m_gridContent[this.m_cyclingBlockColumn][this.m_cyclingBlockRow] = (this.m_gridContent[this.m_cyclingBlockColumn][this.m_cyclingBlockRow] + 1)
							% this.m_numberOfBlockColours;

					this.getBlock(this.m_cyclingBlockRow, this.m_cyclingBlockColumn).setOffset(
							this.m_gridContent[this.m_cyclingBlockColumn][this.m_cyclingBlockRow]);
					this.m_colourCycleTimer = 10;
				}
			}

			// Cascade steps wait until no block sprite is still sliding, and a pending fall is
			// always run before a slide.
			if ((this.m_fallQueued || this.m_slideQueued)
					&& this.allBlocksSettled()) {
				if (this.m_fallQueued) {
					this.m_fallQueued = false;

					this.dropBlocks();
				} else {
					this.m_slideQueued = false;

					// The slide sound plays once a slide step finds nothing more to move.
					if (!this.shiftBlocksSideways()) {
						playSoundAt(k_SOUND_BLOCKS_SLIDE);
					}
				}
			}

			// Each expiry either places one block in row 0 or, when the row is full, pushes the
			// grid. At 15 ticks with 8 columns, the row fills in 120 ticks and is pushed at the
			// next expiry. A pending fall or slide defers the push to a later expiry.
			this.m_riseCountdown--;

			if (this.m_riseCountdown == 0) {
				if (this.m_gridUpdateColumnOffset < this.m_gridColumnCount) {

					// Fill the next cell of the new-block row.
					boolean addColourBomb = false;
					boolean addBomb = false;

					// Bomb odds per new block are 1 in 125 above level 6, 1 in 150 on levels 4 and
					// 5, and 1 in 175 on levels 2 and 3. Colour bomb odds are 1 in 75 from level 6
					// and 1 in 125 on levels 4 and 5. Each chance draws its own random number, and
					// only for clauses whose level test passes.
					if ((this.m_level > 6 && Math.abs(this.m_randomGenerator
							.nextInt())
							% 125 == 0)
							|| (this.m_level > 3
									&& this.m_level < 6 && Math
									.abs(this.m_randomGenerator.nextInt()) % 150 == 0)
							|| (this.m_level > 1
									&& this.m_level < 4 && Math
									.abs(this.m_randomGenerator.nextInt()) % 175 == 0)) {
						addBomb = true;

					}

					else if ((this.m_level > 5 && Math.abs(this.m_randomGenerator
							.nextInt()) % 75 == 0)
							|| (this.m_level > 3
									&& this.m_level < 6 && Math
									.abs(this.m_randomGenerator.nextInt()) % 125 == 0)) {

						addColourBomb = true;
					}

					else if (this.m_cyclingBlockRow == -1
							&& this.m_level > 5
							&& Math.abs(this.m_randomGenerator.nextInt())
									% 10 == 0) {

						// From level 6 with no cycling block, 1 in 10 cells becomes the cycling
						// block. It always starts as a plain colour, since this branch excludes
						// both bombs.
						this.m_colourCycleTimer = 10;
						this.m_cyclingBlockRow = 0;
						this.m_cyclingBlockColumn = this.m_gridUpdateColumnOffset;
					}

					// The random colour also sets a colour bomb's colour; colour 2 gives value 10.
					int blockType = Math.abs(this.m_randomGenerator.nextInt())
							% this.m_numberOfBlockColours;

					if (addColourBomb) {
						this.m_gridContent[this.m_gridUpdateColumnOffset][0] = k_space_COLOUR_BOMB
								+ blockType * 2;
					} else if (addBomb) {
						this.m_gridContent[this.m_gridUpdateColumnOffset][0] = k_space_BOMB;
					} else {
						this.m_gridContent[this.m_gridUpdateColumnOffset][0] = blockType;
					}

					this.m_blockSprites[this.m_gridUpdateColumnOffset]
							.setOffset(
									this.m_gridContent[this.m_gridUpdateColumnOffset][0]);

					this.m_blockSprites[this.m_gridUpdateColumnOffset].setActive(
							true);

					++this.m_gridUpdateColumnOffset;
				} else if (!this.m_fallQueued && !this.m_slideQueued) {
					// The new row is complete: push the whole grid up one row.

					boolean topRowOccupied = false;
					// Checked before shifting: a block already in the top row would be pushed off,
					// and that ends the game below.
					for (int column = 0; column < this.m_gridColumnCount; column++) {
						if (this.m_gridContent[column][this.m_gridRowCount - 1] != -1) {
							topRowOccupied = true;
						}
					}

					playSoundAt(k_SOUND_NEW_BLOCK_ROW);

					if (!topRowOccupied) {
						// Keeps the cursor on the same block as it rises.
						this.moveCursorUp();
					}

					// Copies from the top down so each row reads the row below before that row is
					// overwritten; this order also moves the cycling block up exactly once.
					for (int row = this.m_gridRowCount - 1; row > 0; row--) {
						for (int column = 0; column < this.m_gridColumnCount; column++) {

							if (column == this.m_cyclingBlockColumn
									&& this.m_cyclingBlockRow == row - 1) {
								// Move the colour-cycling block to its new row.
								this.m_cyclingBlockRow++;
							}

							// Shift the rows up
							this.m_gridContent[column][row] = this.m_gridContent[column][row - 1];

							if (this.m_gridContent[column][row] != -1) {

								this.getBlock(row, column).setOffset(
										this.m_gridContent[column][row]);

								this.getBlock(row, column).setActive(true);

							} else {

								this.getBlock(row, column)
										.setActive(false);
							}
						}
					}

					// Row 0 is emptied and refilled from column 0.
					for (int column = 0; column < this.m_gridColumnCount; column++) {

						this.m_gridContent[column][0] = -1;

						this.getBlock(0, column).setActive(false);
					}

					this.m_gridUpdateColumnOffset = 0;

					// Warns when this push put a block into the top row; the next push with it
					// still there ends the game.
					if (!topRowOccupied) {
						// Warn when blocks have reached the top row.
						for (int column = 0; column < this.m_gridColumnCount; column++) {
							if (this.m_gridContent[column][this.m_gridRowCount - 1] != -1) {
								playSoundAt(k_SOUND_SINGLE_WARNING);
								break;
							}
						}
					}

					// A completed level starts the reveal from the top row, column 0.
					if (topRowOccupied) {
						this.switchState(k_state_GAME_OVER);
					} else if (this.advanceLevel()) {

						this.switchState(k_state_SHOW_SCORE);
						this.m_revealRow = this.m_gridRowCount - 1;
						this.m_revealColumn = 0;
						this.m_rowEmpty = true;
					}
				}

				// Reloaded whether or not the push happened.
				this.m_riseCountdown = this.m_blockRiseUnitTime;
			}

			break;

		// Counts down the 100 ticks set when the game ended.
		case k_state_GAME_OVER:
			this.m_gameOverTimer--;
			if (this.m_gameOverTimer == 0) {

				this.m_gameOverSprite.setActive(false);

				this.switchState(k_state_IDLE);
			}
			break;

		case k_state_SHOW_SCORE: {
			boolean nothingRevealed = true;
			int revealedRow = -1;
			// Bonus per fully empty row, using the level just entered. It is 100 after finishing
			// level 1, and 400 + 1 × 1 × 200 = 600 on reaching level 5 with four colours.
			int rowBonus = (this.m_level - 1) * 100
					+ (this.m_numberOfBlockColours - 3) * (this.m_level - 4) * 200;

			if (this.m_gameScene[24].isVisible()) {
				this.m_gameScene[24].setActive(false);
			}

			// Highlights the empty cells of one row per tick; fully empty rows earn a bonus.
			while ((nothingRevealed || this.m_revealRow == revealedRow)
					&& this.m_revealRow > 0
					&& this.m_revealColumn < this.m_gridColumnCount) {

				// Each empty cell is lit and adds the level number to the score, while any
				// occupied cell spoils the row bonus. Fully occupied rows light nothing, so the
				// loop moves on to the next row in the same tick.
				if (this.m_gridContent[this.m_revealColumn][this.m_revealRow] == -1) {
					this.getBlock(this.m_revealRow,
							this.m_revealColumn).setOffset(
							k_SPRITE_WATER_HIGHLIGHT);
					this.getBlock(this.m_revealRow,
							this.m_revealColumn).setActive(true);

					nothingRevealed = false;
					revealedRow = this.m_revealRow;

					this.m_score += this.m_level;
				} else {
					this.m_rowEmpty = false;
				}

				// At the end of a row it awards or hides the bonus text, then moves down. continue
				// re-tests the loop, which stops once a row has lit a cell.
				if (this.m_revealColumn == this.m_gridColumnCount - 1) {

					if (this.m_rowEmpty) {
						playSoundAt(k_SOUND_BONUS_EMPTY);
						this.m_score += rowBonus;

						((TextSprite) this.m_gameScene[8])
								.setText(this.extraNames[4] + " + "
										+ this.formatScore(rowBonus));

						// The text sits beside the row; for row 10 that is y = 173 - 10 * 16 = 13.
						this.m_gameScene[8].setPosition(10,
								this.m_gridBottomOffset - this.m_revealRow
										* this.m_blockBaseSize);

						this.m_gameScene[8].setActive(true);
					} else {

						this.m_gameScene[8].setActive(false);

					}

					this.m_revealColumn = 0;
					this.m_revealRow--;
					this.m_rowEmpty = true;
					continue;
				}

				++this.m_revealColumn;
			}

			// Reaching row 0 without lighting anything ends the reveal: the score display catches
			// up, and all remaining blocks explode.
			if (nothingRevealed) {
				((NumberSprite) this.m_gameScene[28])
						.setValue(this.m_score);

				this.switchState(k_state_NEXT_LEVEL);
				this.refreshBlocks(true, true);
			}
			break;
		}
		// Waits 15 ticks, explodes the remaining blocks, then moves on to the next-level delay.
		case k_state_LEVEL_UP:
			this.m_nextLevelTimer--;
			if (this.m_nextLevelTimer == 0) {
				this.refreshBlocks(false, true);
				this.switchState(k_state_NEXT_LEVEL);
			}
			break;
		case k_state_NEXT_LEVEL:
			this.m_nextLevelTimer--;

			if (this.m_nextLevelTimer == 0) {

				// When m_lastLevelShown is positive and the level passes it, play ends on the
				// promo end screen after the score is offered to the table. PROMO is set directly,
				// so switchState's PROMO case does not run.
				if (this.m_level > this.m_lastLevelShown && this.m_lastLevelShown > 0) {
					((ThreeStateSprite) this.m_gameScene[33])
							.select(true);
					((ThreeStateSprite) this.m_gameScene[32])
							.select(true);
					this.m_gameScene[31].setActive(true);
					this.m_levelCompleteSprite.setActive(false);
					if (((HighScores) this.m_gameScene[42])
							.offerScore(this.m_score)) {
						this.switchState(k_screen_ENTER_HIGHSCORE);
						break;
					}
					this.m_state = k_state_PROMO;
					break;
				}

				// Otherwise the next level starts with a fresh grid and the counters are shown.
				this.spawnInitialRows();

				this.switchState(k_state_PLAYING);

				((NumberSprite) this.m_gameScene[7])
						.setValue(this.m_rowsLeft);

				((NumberSprite) this.m_gameScene[6])
						.setValue(this.m_level);
			}

			break;
		default:
			break;
		}

		super.tickFrame();
	}

	/**
	 * Reports whether any occupied cell from row 1 to the second-highest row still has a moving
	 * sprite. Falls always end in these rows, because dropBlocks animates the sprite of the
	 * destination cell.
	 */
	private boolean allBlocksSettled() {

		for (int col = 0; col < this.m_gridColumnCount; ++col) {
			for (int row = 1; row < this.m_gridRowCount - 1; ++row) {
				SlidingSprite block = this.getBlock(row, col);

				if (this.m_gridContent[col][row] != -1 && block.isMoving()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Adds comma thousands separators by peeling off three digits at a time and padding each group
	 * to three: 1234567 becomes 1,234,567 and 1005 becomes 1,005. Values under 1000 are printed as
	 * they are.
	 */
	private String formatScore(int score) {
		StringBuffer strBuff = new StringBuffer(10);
		int tmpScore = score;

		while (tmpScore >= 1000) {

			int triple = tmpScore % 1000;
			tmpScore = tmpScore / 1000;
			strBuff.insert(0, triple);

			if (triple < 10) {
				strBuff.insert(0, "00");
			} else if (triple < 100) {
				strBuff.insert(0, "0");
			}

			strBuff.insert(0, ",");
		}

		strBuff.insert(0, tmpScore);

		return strBuff.toString();
	}

	/**
	 * Steps the explosion animation of the visible cover sprites and hides
	 * them after the last frame.
	 */
	private synchronized void advanceBlockFrames() {
		for (int row = 0; row < this.m_gridRowCount; ++row)
			for (int column = 0; column < this.m_gridColumnCount; ++column) {

				if (this.getExploder(row, column).isVisible()) {

					int coverBlockFrame = this.getExploder(row, column)
							.getOffset();

					// Frame 23 steps to 24 on the first step and the sprite is hidden on the next,
					// so an explosion shows for 4 to 6 ticks.
					if (coverBlockFrame >= k_SPRITE_EXPLODE_END) {

						this.getExploder(row, column).setActive(false);

					}

					else {

						this.getExploder(row, column).setOffset(
								coverBlockFrame + 1);

					}

				}

			}

	}

}
