package edu.nyu.mobile.accesibility.services

import android.content.Context
import javax.inject.Inject
import org.norvivan.databaseutils.repository.MainRepository

class BraveParserThread @Inject constructor(context: Context, repository: MainRepository) : AppParser(context, repository, "brave")
