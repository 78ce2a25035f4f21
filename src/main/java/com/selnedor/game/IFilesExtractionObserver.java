package com.selnedor.game;

/**
 * Told by GameDataManager each time one file has been extracted from the assets.
 */
public interface IFilesExtractionObserver
{
	/**
	 * Called once per file, with nothing saying which file it was.
	 */
	void onFileExtracted();
}
